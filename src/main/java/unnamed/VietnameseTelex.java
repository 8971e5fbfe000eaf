/*
 * Turns Telex keystrokes into Vietnamese letters by editing a StringBuffer in place around an
 * insertion point. addTelexChar is the only public entry. It first tries the doubled-letter and w
 * combinations against the character just before the insertion point, then the z key, then a tone
 * key, using getPrecedingVowelIndex and getToneIndex to find the vowel of the current word. The
 * tone table is laid out in rows of six, a base letter and then five tones, so for any position n,
 * n / 6 * 6 is the row's base and n % 6 its tone column. Keystroke history is kept in static
 * fields shared by every caller and every buffer.
 */
package unnamed;

/**
 * Utility class for typing the Vietnamese language using the Telex method.
 * This class provides methods to convert Telex-style input (e.g., "aa", "w", "s")
 * into combined Vietnamese characters with tones and vowel modifiers.
 * It includes lookup tables for vowel transformations and tone markings.
 */
public final class VietnameseTelex {
    
    /**
     * Stores the last character typed for context checking (e.g., for 'ư' vs 'uw').
     */
    private static char lastChar = 0;
    
    /**
     * Stores the character before the last one for context checking.
     */
    private static char prevChar = 0;
    
    /**
     * Table for vowel and 'd' modifications.
     * Maps sequences like "aa" to "â", "oo" to "ô", etc.
     * Structure: { sequence1, sequence2, result }, repeated.
     */
    private static char[] telexCombinations = {
            'a', 'a', 'â',
            'a', 'w', 'ă',
            'e', 'e', 'ê',
            'o', 'o', 'ô',
            'o', 'w', 'ơ',
            'u', 'w', 'ư',
            'd', 'd', 'đ',
            
            'A', 'a', 'Â',
            'A', 'w', 'Ă',
            'E', 'e', 'Ê',
            'O', 'o', 'Ô',
            'O', 'w', 'Ơ',
            'U', 'w', 'Ư',
            'D', 'd', 'Đ',
    };
    
    /**
     * Hierarchy table for vowel tone marks.
     * Maps a base character to its accented versions.
     * Structure: { base_char, acute, grave, hook, tilde, dot }, repeated.
     */
    private static char[] telexToneMap = {
            'a', 'á', 'à', 'ả', 'ã', 'ạ',
            'â', 'ấ', 'ầ', 'ẩ', 'ẫ', 'ậ',
            'ă', 'ắ', 'ằ', 'ẳ', 'ẵ', 'ặ',
            
            'e', 'é', 'è', 'ẻ', 'ẽ', 'ẹ',
            'ê', 'ế', 'ề', 'ể', 'ễ', 'ệ',
            
            'i', 'í', 'ì', 'ỉ', 'ĩ', 'ị',
            
            'o', 'ó', 'ò', 'ỏ', 'õ', 'ọ',
            'ô', 'ố', 'ồ', 'ổ', 'ỗ', 'ộ',
            'ơ', 'ớ', 'ờ', 'ở', 'ỡ', 'ợ',
            
            'u', 'ú', 'ù', 'ủ', 'ũ', 'ụ',
            'ư', 'ứ', 'ừ', 'ử', 'ữ', 'ự',
            
            'y', 'ý', 'ỳ', 'ỷ', 'ỹ', 'ỵ',
            
            'A', 'Á', 'À', 'Ả', 'Ã', 'Ạ',
            
            'Â', 'Ấ', 'Ầ', 'Ẩ', 'Ẫ', 'Ậ',
            'Ă', 'Ắ', 'Ằ', 'Ẳ', 'Ẵ', 'Ặ',
            'E', 'É', 'È', 'Ẻ', 'Ẽ', 'Ẹ',
            'Ê', 'Ế', 'Ề', 'Ể', 'Ễ', 'Ệ',
            'I', 'Í', 'Ì', 'Ỉ', 'Ĩ', 'Ị',
            'O', 'Ó', 'Ò', 'Ỏ', 'Õ', 'Ọ',
            'Ô', 'Ố', 'Ồ', 'Ổ', 'Ỗ', 'Ộ',
            'Ơ', 'Ớ', 'Ờ', 'Ở', 'Ỡ', 'Ợ',
            'U', 'Ú', 'Ù', 'Ủ', 'Ũ', 'Ụ',
            'Ư', 'Ứ', 'Ừ', 'Ử', 'Ữ', 'Ự',
            'Y', 'Ý', 'Ỳ', 'Ỷ', 'Ỹ', 'Ỵ',
    };
    
    /**
     * Returns index of a preceding vowel
     */
    private static int getPrecedingVowelIndex( StringBuffer str, int start ) {
        // Scans left from the character before start and returns the nearest position holding any
        // tone-table letter, skipping consonants. A space ends the word and yields -1, as does a
        // start past the buffer's end. For "ban" with start 3, 'n' is skipped and 1 is returned.
        int i = start - 1;
        
        if ( i >= str.length() ) {
            return -1;
        }
        
        for ( ; i >= 0; --i ) {
            
            if ( getToneIndex( str.charAt( i ) ) >= 0 ) {
                return i;
            }
            
            if ( str.charAt( i ) == ' ' ) {
                return -1;
            }
        }
        
        return -1;
    }
    
    /** Gets character index in the tone map.
     */
    private static int getToneIndex( char ch ) {
        // Linear search; the position found also encodes row and tone column, and consonants give
        // -1.
        for ( int i = 0; i < telexToneMap.length; ++i ) {
            if ( telexToneMap[ i ] == ch ) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Inserts a typed character at the specified index, applying Telex
     * vowel modifiers and tone marks to the preceding text when necessary.
     * Returns true when no new character was inserted into the buffer.
     */
    public static boolean addTelexChar( StringBuffer textBuf, int insertionPoint, char ch ) {
            // prev receives the key typed two calls back, before the history shifts; the shift
            // also happens for keys rejected just below.
            char prev = prevChar;
        prevChar = lastChar;
        lastChar = ch;
        
        // Control characters and non-ASCII keys change nothing and report no insertion.
        if ( ch < 30 || ch >= 127 ) {
            return true;
        }
        
        int vIndex = getPrecedingVowelIndex( textBuf, insertionPoint );
        
        // Matching is done on the lowercased key, while origChar keeps the typed case for
        // insertion.
        char origChar = ch;
        if ( ch >= 'A' && ch <= 'Z' ) {
            ch += 'a' - 'A';
        }
        
        char prevVowel = ( vIndex >= 0 ? textBuf.charAt( vIndex ) : 0 );
        
        if ( prevVowel >= 'A' && prevVowel <= 'Z' ) {
            prevVowel += 'a' - 'A';
        }
        
        // Each table entry is a triple; a key equal to an entry's second letter either merges with
        // the preceding letter or undoes an earlier merge.
        for ( int i = 0; i < telexCombinations.length; i += 3 ) {
            if ( ch == telexCombinations[ i + 1 ] ) {
                // Merge: "a" followed by 'a' becomes "â", with no new character added.
                if ( insertionPoint > 0 &&
                        ( textBuf.charAt( insertionPoint - 1 ) ==
                        telexCombinations[ i ] ) ) {
                    textBuf.setCharAt( insertionPoint - 1,
                            telexCombinations[ i + 2 ] );
                    
                    return true;
                } else if ( ( insertionPoint > 0 ) &&
                        ( textBuf.charAt( insertionPoint - 1 ) ==
                        telexCombinations[ i + 2 ] ) ) {
                            // A ư made from a lone w (see below) turns back into the typed w when
                            // the key two steps back was not u. So "ww" gives "w", while "uww"
                            // takes the general undo and gives "uw".
                            if ( ( ch == 'w' || ch == 'W' )
                            && prev != 'u' && prev != 'U'
                            && ( textBuf.charAt( insertionPoint - 1 )
                                    == 'ư' || textBuf.charAt( insertionPoint - 1 )
                                    == 'Ư' ) ){
                                textBuf.setCharAt( insertionPoint - 1, origChar );
                                return true;
                            }
                    // General undo: "â" followed by 'a' restores "aa".
                    textBuf.setCharAt( insertionPoint - 1,
                            telexCombinations[ i ] );
                    
                    textBuf.insert( insertionPoint, origChar );
                    
                    return false;
                }
            }
        }
        
        // z after đ restores the plain d in the same case.
        if ( insertionPoint > 0 &&
                ( ( textBuf.charAt( insertionPoint - 1 ) ==
                'đ' ) || ( textBuf.charAt( insertionPoint - 1 ) ==
                'Đ' ) ) &&
                ch == 'z' ) {
            if ( textBuf.charAt( insertionPoint - 1 ) == 'đ' ) {
                textBuf.setCharAt( insertionPoint - 1, 'd' );
            } else {
                textBuf.setCharAt( insertionPoint - 1, 'D' );
            }
            
            return true;
        }
        
        // Enters the vowel path when the word has a vowel or the key is d. A w after a word whose
        // vowel is not u, o or a skips it and becomes ư below, as does a w with no vowel.
        if ( ( vIndex != -1 || ch == 'd' ) && textBuf.length() != 0 &&
                !( vIndex >= 0 &&
                ch == 'w' &&
                prevVowel != 'u' &&
                prevVowel != 'o' &&
                prevVowel != 'a' ) ) {
            // The two letters before the vowel, lowercased when ASCII, detect the qu and gi
            // onsets.
            char vowel2 = ( vIndex > 0 ? textBuf.charAt( vIndex - 1 ) : 0 );
            char vowel3 = ( vIndex > 1 ? textBuf.charAt( vIndex - 2 ) : 0 );
            
            if ( vowel2 >= 'A' && vowel2 <= 'Z' ) {
                vowel2 += 'a' - 'A';
            }
            if ( vowel3 >= 'A' && vowel3 <= 'Z' ) {
                vowel3 += 'a' - 'A';
            }
            
            // z removes a modifier or tone instead of adding one.
            if ( ch == 'z' ) {
                
                // With two vowels ending right at the insertion point, the mark moves to the first
                // one, except after qu or gi: "hoa" marks o, while "qua" and "gia" mark a.
                if ( vIndex > 0 &&
                        vIndex == ( insertionPoint - 1 ) &&
                        textBuf.length() > 1 &&
                        getToneIndex( textBuf.charAt( vIndex - 1 ) ) >= 0 &&
                        ( vIndex < 2 ||
                        !( ( vowel3 == 'q' && vowel2 == 'u' ) ||
                        ( vowel3 == 'g' && vowel2 == 'i' ) ) ) ) {
                    --vIndex;
                }
                
                char vowel = textBuf.charAt( vIndex );
                
                if ( vowel >= 'A' && vowel <= 'Z' ) {
                    vowel += 'a' - 'A';
                }
                
                // A plain vowel has nothing to remove, so z is inserted as a letter.
                if ( vowel == 'o' || vowel == 'e' || vowel == 'a' ||
                        vowel == 'i' || vowel == 'u' || vowel == 'y' ) {
                    textBuf.insert( insertionPoint, origChar );
                    
                    return false;
                } else if ( vowel == 'ô' || vowel == 'ơ' ) {
                    // An unaccented modified vowel loses its modifier, so ô or ơ gives o.
                    textBuf.setCharAt( vIndex, 'o' );
                    
                } else if ( vowel == 'ê' ) {
                    textBuf.setCharAt( vIndex, 'e' );
                    
                } else if ( vowel == 'ư' ) {
                    textBuf.setCharAt( vIndex, 'u' );
                    
                } else if ( vowel == 'ă' || vowel == 'â' ) {
                    textBuf.setCharAt( vIndex, 'a' );
                    
                } else if ( vowel == 'Ô' || vowel == 'Ơ' ) {
                    textBuf.setCharAt( vIndex, 'O' );
                    
                } else if ( vowel == 'Ê' ) {
                    textBuf.setCharAt( vIndex, 'E' );
                    
                } else if ( vowel == 'Ư' ) {
                    textBuf.setCharAt( vIndex, 'U' );
                    
                } else if ( vowel == 'Ă' || vowel == 'Â' ) {
                    textBuf.setCharAt( vIndex, 'A' );
                    
                } else {
                    // Otherwise the tone is dropped but the modifier kept; ấ sits at position 7,
                    // and 7 / 6 * 6 = 6 gives â.
                    int index = getToneIndex( vowel );
                    textBuf.setCharAt( vIndex, telexToneMap[ index / 6 * 6 ] );
                }
                
                return true;
            }
            
            // z has already returned, so only s, f, r, x and j reach here, as columns 1 to 5.
            int toneIndex = getToneKeyIndex( ch );
            if ( toneIndex >= 0 ) {
                if ( vIndex > 0 &&
                        vIndex == ( insertionPoint - 1 ) &&
                        textBuf.length() > 1 &&
                        getToneIndex( textBuf.charAt( vIndex - 1 ) ) >= 0 &&
                        ( vIndex < 2 ||
                        !( ( vowel3 == 'q' && vowel2 == 'u' ) ||
                        ( vowel3 == 'g' && vowel2 == 'i' ) ) ) ) {
                    --vIndex;
                }
                
                char vowel = textBuf.charAt( vIndex );
                int index = getToneIndex( vowel );
                
                // A different tone replaces the current one: for "ba" plus s, a is at 0 and column
                // 1 gives "bá".
                if ( toneIndex != index % 6 ) {
                    textBuf.setCharAt( vIndex,
                            telexToneMap[ index / 6 * 6 + toneIndex ] );
                    
                    return true;
                } else {
                    // Repeating the same tone removes it and inserts the key itself, so "bá" plus
                    // s gives "bas".
                    index = index / 6 * 6;
                    
                    textBuf.setCharAt( vIndex, telexToneMap[ index ] );
                    
                    textBuf.insert( insertionPoint, origChar );
                    
                    return false;
                }
            }
            
            // Any other key after a vowel, or a d, is inserted as typed.
            textBuf.insert( insertionPoint, origChar );
            
            return false;
        } else {
            // Reached when the vowel path is skipped; here w stands for ư on its own.
            if ( origChar == 'w' ) {
                textBuf.insert( insertionPoint, 'ư' );
                
                return false;
            } else {
                if ( origChar == 'W' ) {
                    textBuf.insert( insertionPoint, 'Ư' );
                    return false;
                }
            }
        }
        
        System.out.println( insertionPoint );
        // Keys outside every rule go in at the insertion point, or at the end when the point is
        // past the end or negative.
        if ( insertionPoint >= textBuf.length() || insertionPoint < 0 ) {
            textBuf.append( origChar );
        } else {
            textBuf.insert( insertionPoint, origChar );
        }
        
        return false;
    }
    
    /** Converts a Telex tone-key ('f', 'j', 'r', 's', 'x', 'z')
     * into an index from 0-5. */
    private static int getToneKeyIndex( char ch ) {
        // The cases follow the tone table's columns, with z as 0 for the unaccented base; any
        // other key gives -1.
        switch ( ch ) {
            case 'z':
                return 0;
            
            case 's':
                return 1;
            
            case 'f':
                return 2;
            
            case 'r':
                return 3;
            
            case 'x':
                return 4;
            
            case 'j':
                return 5;
        }
        
        return -1;
    }
}
