package app.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Each call reopens the file in append mode, so lines from repeated calls accumulate.
 */
public abstract class FileUtil {
    //Return value
    //  true for success
    //  false for fail
    public static boolean appendLine(String line, String filePath)
    {
        BufferedWriter bw = null;
        boolean written = false;
        try {
            File file = new File(filePath);
            // The true argument appends instead of truncating; a missing file is created.
            bw = new BufferedWriter(new FileWriter(file, true));

            bw.append(line);
            bw.newLine();
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null)
                    bw.close();
            } catch (IOException e) {
                // closing flushes the buffer, so a failure here means the line was not written
                written = false;
            }
        }
        return written;
    }


}
