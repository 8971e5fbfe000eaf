package unnamed;

public final class WordEntry {

    public int index;
    public String word;
    public String meaning;
    public boolean modified;
    public String pronunciation;
    public String example;

    public WordEntry(String word, String pronunciation, String example, int index, String meaning) {
        this.index = index;
        this.word = word;
        this.meaning = meaning;
        modified = false;
        this.pronunciation = pronunciation;
        this.example = example;
    }
}
