package com.dorvalio.pushinfosession.ntv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the native report library "snaildata" and the server that collects its reports,
 * which can't be had here: a Robolectric shadow of pushInfoSessionJni's native methods. A report
 * is delivered by appending it as one line of tab-separated key=value pairs to the file that the
 * system property "snaildata.report.file" names. With no such setting, or a file that can't be
 * written, the report is not delivered. Either way the library calls back dacCallBack(recordTime,
 * 1 for delivered or 2 for not).
 */
@Implements(pushInfoSessionJni.class)
public class ShadowPushInfoSessionJni {
    public static final String REPORT_FILE = "snaildata.report.file";

    @RealObject
    private pushInfoSessionJni mRealJni;
    private final Map<String, String> mPairs = new LinkedHashMap<>();

    @Implementation
    protected static String getVersion() {
        return "snaildata stand-in 1.0";
    }

    @Implementation
    protected boolean init() {
        mPairs.clear();
        return true;
    }

    @Implementation
    protected boolean unInit() {
        mPairs.clear();
        return true;
    }

    @Implementation
    protected static void openLog() {
    }

    @Implementation
    protected boolean addInfo(String key, String value) {
        mPairs.put(key, value);
        return true;
    }

    @Implementation
    protected boolean pushAddInfo(long recordTime) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> pair : mPairs.entrySet()) {
            if (line.length() > 0)
                line.append('\t');
            line.append(pair.getKey()).append('=').append(pair.getValue());
        }
        mPairs.clear();
        boolean delivered = deliver(line.append('\n').toString());
        mRealJni.dacCallBack(recordTime, delivered ? 1 : 2);
        return delivered;
    }

    private static boolean deliver(String line) {
        String file = System.getProperty(REPORT_FILE);
        if (file == null || file.isEmpty())
            return false;
        try {
            Files.write(Paths.get(file), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
