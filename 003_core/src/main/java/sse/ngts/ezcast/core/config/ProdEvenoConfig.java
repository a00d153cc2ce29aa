/*
 * Keeps the environment numbers treated as production: five built-in entries, extended by init
 * with lines read from a text file.
 */
package sse.ngts.ezcast.core.config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.ini4j.InvalidFileFormatException;

public class ProdEvenoConfig {

    // log4j日志
    private static final Logger log = Logger.getLogger(ProdEvenoConfig.class);

    private static ProdEvenoConfig instance = null;

    public static String fileName = "cfg/ProdEnvNo.ini";

    public List<String> prodEvnoList = new ArrayList<String>();

    public static ProdEvenoConfig getInstance() {
        if (null == instance) {
            instance = new ProdEvenoConfig();
        }
        return instance;
    }

    /**
     * The numbers "00" to "04" are always present, whether or not init runs or the file exists.
     */
    private ProdEvenoConfig() {
        prodEvnoList.add("00");
        prodEvnoList.add("01");
        prodEvnoList.add("02");
        prodEvnoList.add("03");
        prodEvnoList.add("04");
    }

    /**
     * Each non-blank line is trimmed and added once, so a line already in the list, such as "02",
     * is skipped. A missing file only logs a warning.
     */
    public void init() throws InvalidFileFormatException, IOException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException e) {
            log.warn(fileName + " not exists");
            return;
        }
        String line = "";
        while (br.ready()) {
            line = br.readLine();
            if (null == line) {
                break;
            } else if (line.trim().equals("")) {
                continue;
            }
            if (!prodEvnoList.contains(line.trim())) {
                prodEvnoList.add(line.trim());
            }
        }
        br.close();
    }

    /**
     * Returns the live list, so any change made by a caller affects every later isProdEnv check.
     */
    public List<String> getProdEvnoList() {
        return prodEvnoList;
    }

}
