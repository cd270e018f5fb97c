package com.calvivio.imc.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * The last JSON text of each action (the Network.ACTION_ constants are the keys). It is read back
 * from its file when the app starts and written to it by save(), see IMC.saveCache().
 */
public class JsonCache {
    private final File mFile;
    private final Properties mEntries = new Properties();

    public JsonCache(File file) {
        mFile = file;
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                mEntries.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The JSON text stored for action, or null.
     */
    public String get(int action) {
        return mEntries.getProperty(String.valueOf(action));
    }

    public void put(int action, String json) {
        mEntries.setProperty(String.valueOf(action), json);
    }

    public void save() throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8")) {
            mEntries.store(out, null);
        }
    }
}
