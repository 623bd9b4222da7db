package org.soutaproxy.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Appends the text as a line to folder + fileName, making the folder when missing.
     */
    public static void writeTxtToFile(String text, String folder, String fileName) {
        new File(folder).mkdirs();
        try (FileWriter writer = new FileWriter(folder + fileName, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            Utils.log("writeTxtToFile: " + e.getMessage());
        }
    }
}
