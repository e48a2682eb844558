package com.galvolin.iphonelocator.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LogCollector {

   private SharedPreferences prefs;

   private Context context;

   private ArrayList<String> logLines;

   private String packageName;

   private Pattern crashPattern;

   public static final String LINE_SEPARATOR = System
         .getProperty("line.separator");

   private static final String TAG = LogCollector.class.getSimpleName();

   public LogCollector(Context context) {
      this.context = context;
      this.packageName = context.getPackageName();
      // Matches AndroidRuntime error lines whose frame starts with this package; dots are escaped
      // so they match literally.
      this.crashPattern = Pattern.compile(String.format(
            "(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*",
            packageName.replace(".", "\\.")));
      prefs = this.context.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
      logLines = new ArrayList<String>();

   }

   /**
    * Clears the list first, then runs "logcat -d", which dumps the buffer and exits, with "-v
    * format", an optional "-b buffer" and any filter specs. On IOException the list keeps only the
    * lines read before the failure.
    */
   private void readLogcat(List<String> logLines, String format,
         String buffer, String[] filterSpecs) {
      logLines.clear();
      ArrayList<String> arguments = new ArrayList<String>();

      // A null format falls back to "time", which gives timestamped lines.
      if (format == null) {
         format = "time";
      }

      arguments.add("-v");
      arguments.add(format);

      if (buffer != null) {
         arguments.add("-b");
         arguments.add(buffer);
      }

      if (filterSpecs != null) {
         for (String filterSpec : filterSpecs) {
            arguments.add(filterSpec);
         }
      }

      try {
         ArrayList<String> commandLine = new ArrayList<String>();
         commandLine.add("logcat");
         commandLine.add("-d");
         commandLine.addAll(arguments);

         Process process = Runtime
               .getRuntime()
               .exec(commandLine.toArray(new String[0]));

         BufferedReader bufferedReader = new BufferedReader(
               new InputStreamReader(process.getInputStream()));
         String line;
         while ((line = bufferedReader.readLine()) != null) {
            logLines.add(line);
         }
         bufferedReader.close();
         process.destroy();

      } catch (IOException e) {
         Log.e(TAG, "collectAndSendLog failed");
      }
   }

   private String deviceInfo() {
      return String.format(
            "Carrier:%s\nModel:%s\nProduct:%s\nFirmware:%s\n",
            android.os.Build.BRAND, android.os.Build.MODEL,
            android.os.Build.PRODUCT, android.os.Build.VERSION.RELEASE);
   }

   /**
    * Fills logLines as a side effect; sendLogs sends only these lines, so call this first or
    * nothing is sent.
    */
   public boolean hasLogs() {
      
      readLogcat(logLines, null, null, null);
      return !logLines.isEmpty();
   }
   
   /**
    * Returns false without sending when logLines is empty. comment must be non-null, because the
    * StringBuilder constructor rejects null. The body holds the comment, a blank line, the device
    * info, the version, then each log line. Any exception while building or sending the mail is
    * logged and returns false.
    */
   public boolean sendLogs(String tag, String version, String comment, String password) {
      boolean success = false;
      
      if (!logLines.isEmpty()) {
         StringBuilder sb = new StringBuilder(comment).append(LINE_SEPARATOR);
         sb.append(LINE_SEPARATOR).append(deviceInfo());
         sb.append(LINE_SEPARATOR).append(version);

         for (String line : logLines) {
            sb.append(LINE_SEPARATOR).append(line);
         }

         String logContents = sb.toString();

         try {
            Log.i("SendMailTask", "About to instantiate GMail...");
            List<String> toList = new ArrayList<String>();
            toList.add("recipient@mailbox.example");
            GMail m = new GMail("sender@mailhost.example",
                  password, toList, tag, logContents);
            m.createMessage();
            m.send();
            Log.i("SendMailTask", "Mail Sent.");
            success = true;
         } catch (Exception e) {
            Log.e("SendMailTask", e.getMessage(), e);
         }

      
      }
      return success;

   }
   
}
