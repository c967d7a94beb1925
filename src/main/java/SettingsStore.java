import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * Holds the stored data string: the six score entries and the stage
 * reached, kept in the record store in the form that startApp parses.
 */
public class SettingsStore extends Form {
    Wushu_N60 game;
    String config;
    String playerName = "YOU";

    public SettingsStore(Wushu_N60 game) {
        super("");
        this.game = game;
    }

    /**
     * Builds the string from the game screen's names, scores and stage,
     * keeps it in config and writes it to the record store.
     */
    public void save() {
        GameScreen screen = this.game.gameCanvas;
        // Entry i is written as name, nameEnds[i], score, scoreEnds[i], and the stage goes last.
        // Names A to F, scores 0 and stage 0 give exactly ConfigReader's default string. A seventh
        // entry would run past both end strings.
        String nameEnds = "@*^)#&";
        String scoreEnds = "/~(!%$";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < screen.scores.length; i++) {
            buffer.append(screen.scoreNames[i]).append(nameEnds.charAt(i));
            buffer.append(screen.scores[i]).append(scoreEnds.charAt(i));
        }
        this.config = buffer.append(screen.stageIndex).toString();
        try {
            RecordStore store = RecordStore.openRecordStore("Wushu_N60", true);
            byte[] data = this.config.getBytes();
            // An empty store gets its first record, id 1, which is the one ConfigReader reads.
            // Later saves overwrite that same record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders the six entries highest score first, each name with its
     * score, then saves them.
     */
    public void sortScores() {
        GameScreen screen = this.game.gameCanvas;
        for (int i = 1; i < screen.scores.length; i++) {
            // The strict > never moves an entry past an equal score. A new entry that ties an old
            // one therefore stays below it.
            for (int j = i; j > 0 && screen.scores[j] > screen.scores[j - 1]; j--) {
                int score = screen.scores[j];
                screen.scores[j] = screen.scores[j - 1];
                screen.scores[j - 1] = score;
                String name = screen.scoreNames[j];
                screen.scoreNames[j] = screen.scoreNames[j - 1];
                screen.scoreNames[j - 1] = name;
            }
        }
        save();
    }
}
