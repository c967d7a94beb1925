import javax.microedition.rms.RecordStore;

/**
 * Reads the stored data string (the score table and the stage reached)
 * from the MIDlet's record store.
 */
public class ConfigReader {

    /**
     * Returns the string kept in the record store or, while none is kept,
     * the default table: names A to F, scores 0, stage 0.
     */
    public static String read() {
        // A missing store is created here, so a first start reads an empty store rather than
        // failing.
        try {
            RecordStore store = RecordStore.openRecordStore("Wushu_N60", true);
            try {
                if (store.getNumRecords() > 0) {
                    // Record 1 is the only record save ever adds. Its bytes decode with the
                    // default encoding, which is the one save encodes with.
                    return new String(store.getRecord(1));
                }
            } finally {
                // This runs on the return path as well, so the store is closed whether or not a
                // record was read.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line is reached on an empty store or after any failure.
        return "A@0/B*0~C^0(D)0!E#0%F&0$0";
    }
}
