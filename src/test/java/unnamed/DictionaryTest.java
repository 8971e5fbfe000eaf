package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Job 12: the shortcut dictionary: add, edit, delete, kept in RMS; a shortcut and a space become its phrase. */
public class DictionaryTest {

    @Test
    public void shortcutDictionary() throws Exception {
        Phone.stub();
        Phone.login("alice", "alice123");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the chat", () -> ChatController.screen == ChatController.chatScreen);

        Phone.menu(4);
        Phone.waitFor("the dictionary", () -> ChatController.screen == ChatController.dictionaryScreen);
        // a phrase of more than 64 characters
        String longPhrase = "tmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtmtm";
        add("tm", longPhrase);
        add("ko", "khoong");
        add("hn", "hoom nay");
        assertEquals("[---:---, hn:hôm nay, ko:không, tm:" + longPhrase + "]", rows(VocabularyListScreen.entries));

        // edit the shortcut of "ko"
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.CLEAR, Phone.CLEAR);
        Phone.type("kg");
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // delete "hn": clear, then Yes
        Phone.press(Phone.UP, Phone.CLEAR);
        Phone.waitFor("the question", () -> ChatController.screen != ChatController.dictionaryScreen);
        Phone.press(Phone.FIRE);
        assertEquals("[---:---, kg:không, tm:" + longPhrase + "]", rows(VocabularyListScreen.entries));
        Phone.press(Phone.BACK);
        Phone.waitFor("the chat", () -> ChatController.screen == ChatController.chatScreen);

        Phone.type("kg ");
        TextBox input = (TextBox) Phone.field(ChatController.chatScreen, "input");
        Phone.waitFor("the phrase", () -> input.getText().equals("không "));

        // read back from RMS "ymsgdict" as at the next start
        new VocabularyListScreen(null, null, null, ChatController.normalFont);
        assertEquals("[---:---, tm:" + longPhrase + ", kg:không]", rows(VocabularyListScreen.entries));
    }

    static void add(String shortcut, String phrase) throws Exception {
        // the first row "---" adds a new entry
        Phone.press(Phone.FIRE);
        Phone.type(shortcut);
        Phone.press(Phone.DOWN);
        Phone.type(phrase);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the dictionary", () -> ChatController.screen == ChatController.dictionaryScreen);
    }

    static String rows(Vector entries) {
        Vector rows = new Vector();
        for (Object entry : entries) {
            rows.addElement(((String[]) entry)[0] + ":" + ((String[]) entry)[1]);
        }
        return rows.toString();
    }
}
