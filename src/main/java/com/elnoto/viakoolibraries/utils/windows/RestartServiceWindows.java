/*
 * Manages the Windows scheduled tasks that restart the CA and RA services by running schtasks
 * commands through Executor.Exec. The tasks run restart scripts copied out of the deployed webapp
 * into a folder under the configured storage path. The create methods first call
 * putScriptsInPlaceIfNeeded to copy the scripts, then chain a delete and a create for each task.
 * Query methods parse a task's next run time from CSV output, and the delay methods shift that
 * time. Tracking files in the same folder are read and then deleted to report restart and
 * out-of-memory dates.
 */
package com.elnoto.viakoolibraries.utils.windows;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.threading.ExtraInfoRunnable;
import com.elnoto.libraries.threading.ThreadingHelpers;
import com.elnoto.libraries.utils.Executor;
import com.elnoto.libraries.utils.FileSystemUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.utils.SharedUpdateUtils;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.platform.os.windows.Windows;
import com.elnoto.viakoolibraries.utils.RestartService;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Most public methods catch Exception and only log it, so a failed schtasks call returns null or
 * does nothing instead of throwing to the caller.
 */
@Windows
@Default
@ApplicationScoped
public class RestartServiceWindows
implements RestartService {
    private static Logger log = Logger.getLogger(RestartServiceWindows.class.getName());

    private static final String wgetName = "wget.exe";
    private static final String restartCaName = "restartCA.bat";
    private static final String restartRaName = "restartRA.bat";
    private static final String conditionalRestartCaName = "restartCAIfDead.bat";
    private static final String conditionalRestartRaName = "restartRAIfDead.bat";
    private static final String caOomFile = "CAOOM.bat";
    private static final String raOomFile = "RAOOM.bat";
    /**
     * Read from the log directory by getRestartLogContents, not from the bat folder.
     */
    private static final String RESTART_LOG_FILE_NAME = "restart.log";
    private static final String RESTARTBATFOLDERNAME = "RestartBatFolder";
    /**
     * Tracking files are read from the bat folder, and each getNumberOf...SinceLastCheck method
     * deletes its file after reading it.
     */
    private static final String CA_RESTART_TRACKING = "CARestartTracking.txt";
    private static final String RA_RESTART_TRACKING = "RARestartTracking.txt";
    private static final String CA_OOM_TRACKING = "CAOOMTracking.txt";
    private static final String RA_OOM_TRACKING = "RAOOMTracking.txt";

    /**
     * These names are quoted inside every create, query, change, run and delete command for the
     * daily tasks, so a rename must keep them identical everywhere. The five-minute "If Dead"
     * tasks use literal names inside their methods instead.
     */
    private static final String RA_RESTART_TASK_NAME = "Restart Elnoto RA";
    private static final String CA_RESTART_TASK_NAME = "Restart Elnoto CA";

    private static final String importCertFile = "importCertificates.bat";
    
    /**
     * Every file that putScriptsInPlaceIfNeeded handles. A name ending in .exe is refreshed on
     * each pass, a .bat only when its version marker is newer, and any other name only when it is
     * missing.
     */
    private static final String[] ALL_RESTART_UTILS_FILENAMES = {
        wgetName, restartCaName, restartRaName, conditionalRestartCaName,
        conditionalRestartRaName, caOomFile, raOomFile,
        importCertFile,
    };

    /**
     * Static so that the static getFilePathInternalToWar can read the deployed webapp version.
     */
    @Inject
    private static SharedUpdateUtils sharedUpdateUtils;

    /**
     * Supplies the storage path under which the bat folder and tracking files live.
     */
    @Inject
    private ConfigService config;

    /**
     * Returns the file path internal to the war file
     */
    private static File getFilePathInternalToWar(String filename) {
        // The version becomes part of a path relative to the working directory. For example,
        // version 42 and restartCA.bat give ..\webapps\ROOT##42\WEB-INF\classes\restartCA.bat.
        int ver = sharedUpdateUtils.getRaOrCaVersion(BasicConfig.webappLocalDirName());
        String internalPathStart = "..\\webapps\\ROOT##" + ver + "\\WEB-INF\\classes";
        internalPathStart = internalPathStart.trim();//just in case it got jacked up
        String filePath = internalPathStart + "\\" + filename; //for use on Windows
        // On a test system the bare filename is used, resolved against the working directory.
        if (BasicConfig.isTestSystem()) filePath = filename;
        return new File(filePath);
    }

    /**
     * Returns the file that is active
     */
    private File getActiveFilePath(String filename) {
        // Builds <storage path>\RestartBatFolder\<filename>. Scheduled tasks point at these
        // copies, never at files inside the webapp.
        return new File(config.getElnotoStoragePath() + File.separator + RestartServiceWindows.RESTARTBATFOLDERNAME + File.separator + filename);
    }

    /**
     * matches() needs the whole first line to fit, so REM VER7 qualifies but REM VER7 beta does
     * not. REM VER with no digits also matches.
     */
    private final static String VERNUMREGEX = "REM VER[\\d]*";
    /**
     * Removing this prefix leaves only the digits for Integer.parseInt.
     */
    private final static String VERNUMREPLACEREGEX = "REM VER";

    /**
     * Returns true if the version of a script in the bat folder
     * is less than the version of supplied file.
     */
    private static boolean versionRequiresUpgrade(File deployedFile, File fileInWar) {
    	// Only the first line of each file is compared.
    	String deployedFileLine = FileSystemUtils.getFirstLine(deployedFile);
    	String warFileLine = FileSystemUtils.getFirstLine(fileInWar);

    	// If we can't find a version number in the deployed file then just overwrite it w/ the new one
    	if (deployedFileLine == null || deployedFileLine.isEmpty()) {
    		return true;
    	}

    	// If the deployed file's first line is not a version marker, overwrite it
    	if (!deployedFileLine.matches(VERNUMREGEX)) {
    		return true;
    	}

    	try {
            // Example: a deployed REM VER3 and a war REM VER5 parse to 3 and 5, and 5 > 3 returns
            // true. Equal versions return false and keep the deployed copy.
            Integer deployedVer = Integer.parseInt(deployedFileLine.replace(VERNUMREPLACEREGEX, ""));
            Integer fileInWarVer = Integer.parseInt(warFileLine.replace(VERNUMREPLACEREGEX, ""));
            return (fileInWarVer > deployedVer);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private void putScriptsInPlaceIfNeeded() {
    	log.debug("Putting scripts where they go");
    	// Test systems never copy scripts.
    	if (BasicConfig.isTestSystem()) return;

    	for (String filename : ALL_RESTART_UTILS_FILENAMES) {
    		File internalFile = getFilePathInternalToWar(filename);
    		File realFile = getActiveFilePath(filename);

    		if (realFile.exists() && realFile.length() <= 0L && realFile.length() == internalFile.length()) {
    			continue;
    		}

    		// If the file doesn't exist just put it in place
    		if (!realFile.exists()) {
    			try {
    				FileUtils.copyFile(internalFile, realFile);
				} catch (IOException e) {
					log.error("",e);
				}
    		}

    		// If it is an executable, just overwrite w/ the new one no matter what
    		else if (filename.toLowerCase().endsWith(".exe")) {
				try {
					FileUtils.copyFile(internalFile, realFile);
				} catch (IOException e) {
					log.error("",e);
				}
    		}

    		// If it is a batch file overwrite it if the version of the new one is
    		// higher than the one there 
    		else if (filename.toLowerCase().endsWith(".bat") &&
    				versionRequiresUpgrade(realFile, internalFile)) {
				try {
					FileUtils.copyFile(internalFile, realFile);
				} catch (IOException e) {
					log.error("",e);
				}
    		}
    	}
    }

    @Override
    public void delayCARestartTask(Long delay, TimeUnit unit)
    {
        try
        {
            // Adds the delay to the task's current next run time. For example, a next run at 04:00
            // delayed by 90 MINUTES becomes 05:30. If the query returns null, the resulting
            // NullPointerException is caught below and the task stays unchanged.
            Date date = new Date(queryCARestartTask().getTime() +
                             TimeUnit.MILLISECONDS.convert(delay, unit));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            // Start time and start date are set by two separate commands. HH:mm drops seconds, and
            // the date uses MM/dd/yyyy.
            String[] commands =
            {
                "schtasks /Change /tn \"" + CA_RESTART_TASK_NAME + "\" /st " + timeFormat.format(date),
                "schtasks /Change /tn \"" + CA_RESTART_TASK_NAME + "\" /sd " + dateFormat.format(date),
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void delayRARestartTask(Long delay, TimeUnit unit)
    {
        try
        {
            // Same calculation as delayCARestartTask, applied to the RA task's next run time.
            Date date = new Date(queryRARestartTask().getTime() +
                             TimeUnit.MILLISECONDS.convert(delay, unit));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            String[] commands =
            {
                "schtasks /Change /tn \"" + RA_RESTART_TASK_NAME + "\" /st " + timeFormat.format(date),
                "schtasks /Change /tn \"" + RA_RESTART_TASK_NAME + "\" /sd " + dateFormat.format(date),
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
          log.error("",e);
        }
    }

    private static Date parseDate(String output)
                throws ParseException
    {
        // Expects one CSV row of task name, next run time and status. The whole string must be
        // that row and the status must be Ready, otherwise parseDate returns null.
        String regex = "\"[a-zA-Z ]+\",\"(?<date>\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{2}:\\d{2} [AP]{1}M)\",\"Ready\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(output);

        if (matcher.matches())
        {
            // M/d/y h:mm:ss a accepts the one- or two-digit month, day and 12-hour values the
            // regex allows, such as 4:00:00 AM.
            return (new SimpleDateFormat("M/d/y h:mm:ss a")).parse(
                                                                matcher.group("date"));
        }
        else
        {
            return null;
        }
    }

    @Override
    public Date queryCARestartTask()
    {
        try
        {
            // /fo csv with /nh produces a header-less CSV row, which is the shape parseDate
            // requires.
            String command = "schtasks /query /fo csv /nh /tn " +
                             "\"" + CA_RESTART_TASK_NAME + "\"";
            String res = Executor.Exec(command);
            return parseDate(res);
        }
        catch (Exception e)
        {
            // Any exception from running or parsing ends as null, and a row that does not match
            // also yields null through parseDate.
            log.error("", e);
            return null;
        }
    }

    @Override
    public Date queryRARestartTask()
    {
        try
        {
            String command = "schtasks /query /fo csv /nh /tn " +
                             "\"" + RA_RESTART_TASK_NAME + "\"";
            String res = Executor.Exec(command);
            return parseDate(res);
        }
        catch (Exception e)
        {
        	log.error("",e);
            return null;
        }
    }

    @Override
    public void rescheduleCARestartTask()
    {
        // Points the task at the copy in the bat folder. Unlike createCARestartScheduledTask, this
        // method does not copy scripts first.
        File restartScriptPath = getActiveFilePath(restartCaName);
        try
        {
            List<String> commands = new ArrayList<String>();
            // On XP, schtasks gets no /F. On later Windows, /F replaces an existing task of the
            // same name. On any other OS the list stays empty and nothing runs.
            if (SystemUtils.IS_OS_WINDOWS_XP)
            {
                // Daily at 04:00:00 under the SYSTEM account.
                commands.add("schtasks /Create /sc daily /tn \"" + CA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath));
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                commands.add("schtasks /Create /sc daily /tn \"" + CA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath) + " /F");
            }

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void descheduleCARestartTask()
    {
        try
        {
            String[] commands =
            {
                "schtasks /Delete /TN " + "\"" + CA_RESTART_TASK_NAME + "\"" + " /f",
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void rescheduleRARestartTask()
    {
        // Mirror of rescheduleCARestartTask, using the RA script and task name.
        File restartScriptPath = getActiveFilePath(restartRaName);
        try
        {
            List<String> commands = new ArrayList<String>();
            if (SystemUtils.IS_OS_WINDOWS_XP)
            {
                commands.add("schtasks /Create /sc daily /tn \"" + RA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath));
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                commands.add("schtasks /Create /sc daily /tn \"" + RA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath) + " /F");
            }

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void descheduleRARestartTask()
    {
        try
        {
            // Mirror of descheduleCARestartTask for the RA task name.
            String[] commands =
            {
                "schtasks /Delete /TN " + "\"" + RA_RESTART_TASK_NAME + "\"" + " /f",
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void rescheduleCADeadRestartTask()
    {
        File conditionalRestartScriptPath = getActiveFilePath(conditionalRestartCaName);
        try
        {
            List<String> commands = new ArrayList<String>();
            // Repeats every 5 minutes under SYSTEM. The same XP and /F split as the daily task
            // applies.
            if (SystemUtils.IS_OS_WINDOWS_XP)
            {
                commands.add("schtasks /Create /sc minute /mo 5 " +
                             "/tn \"Start Elnoto CA If Dead\" /ru SYSTEM " +
                             restartArguments(conditionalRestartScriptPath));
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                commands.add("schtasks /Create /sc minute /mo 5 " +
                             "/tn \"Start Elnoto CA If Dead\" /ru SYSTEM " +
                             restartArguments(conditionalRestartScriptPath) + " /F");
            }

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void descheduleCADeadRestartTask()
    {
        try
        {
            // This literal task name is repeated in createCARestartScheduledTask and
            // rescheduleCADeadRestartTask, so all three must change together.
            String[] commands =
            {
                "schtasks /Delete /TN \"Start Elnoto CA If Dead\" /f",
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void rescheduleRADeadRestartTask()
    {
        // RA counterpart of rescheduleCADeadRestartTask, using the RA If Dead script.
        File conditionalRestartScriptPath = getActiveFilePath(conditionalRestartRaName);
        try
        {
            List<String> commands = new ArrayList<String>();
            if (SystemUtils.IS_OS_WINDOWS_XP)
            {
                commands.add("schtasks /Create /sc minute /mo 5 " +
                             "/tn \"Start Elnoto RA If Dead\" /ru SYSTEM " +
                             restartArguments(conditionalRestartScriptPath));
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                commands.add("schtasks /Create /sc minute /mo 5 " +
                             "/tn \"Start Elnoto RA If Dead\" /ru SYSTEM " +
                             restartArguments(conditionalRestartScriptPath) + " /F");
            }

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void descheduleRADeadRestartTask()
    {
        try
        {
            // Must match the literal name used in createRARestartScheduledTask and
            // rescheduleRADeadRestartTask.
            String[] commands =
            {
                "schtasks /Delete /TN \"Start Elnoto RA If Dead\" /f",
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void restartNow(){
        // Test systems never restart. A host configured as both CA and RA restarts both, CA first.
        if (BasicConfig.isTestSystem( )) return;
        if (BasicConfig.isCA())
        {
            restartCANow();
        }
        if (BasicConfig.isRA())
        {
            restartRANow();
        }
    }

    @Override
    public void restartCANow()
    {
        // Refreshes the scripts and recreates both CA tasks first, so the run below uses the
        // current script path.
        createCARestartScheduledTask();
        log.debug("Restarting CA Now");

        try
        {
            // /Run starts the daily task at once, regardless of its 04:00 schedule. The command is
            // issued twice.
            String[] commands =
            {
                "schtasks /Run /TN " + "\"" + CA_RESTART_TASK_NAME + "\"",
                "schtasks /Run /TN " + "\"" + CA_RESTART_TASK_NAME + "\"",
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void restartRANow()
    {
        // Refreshes the scripts and recreates both RA tasks before running the daily RA task.
        createRARestartScheduledTask();
        log.debug("Restarting RA Now");

        try
        {
            String[] commands =
            {
                "schtasks /Run /TN " + "\"" + RA_RESTART_TASK_NAME + "\"",
                "schtasks /Run /TN " + "\"" + RA_RESTART_TASK_NAME + "",
            };

            for (String command : commands)
            {
                Executor.Exec(command);
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
    }

    @Override
    public void createCARestartScheduledTask()
    {
        // Scripts must sit in the bat folder before the tasks that reference them are created.
        putScriptsInPlaceIfNeeded();

        File restartScriptPath = getActiveFilePath(restartCaName);
        File conditionalRestartScriptPath = getActiveFilePath(conditionalRestartCaName);

        try
        {
            List<String> commands = new ArrayList<String>();
            if (SystemUtils.IS_OS_WINDOWS_XP)
            {
                // The & chains a delete of any existing task with its creation, so the create
                // still runs when there was nothing to delete.
                commands.add("schtasks /Delete /TN \"Start Elnoto CA If Dead\" /f & schtasks " +
                             "/Create /sc minute /mo 5 /tn \"Start Elnoto CA If Dead\" /ru SYSTEM " +  
                             restartArguments(conditionalRestartScriptPath));
                commands.add("schtasks /Delete /TN " + "\"" + CA_RESTART_TASK_NAME + "\"" + " /f & schtasks " +
                             "/Create /sc daily /tn \"" + CA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath));
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                commands.add("schtasks /Delete /TN \"Start Elnoto CA If Dead\" /f & schtasks " +
                        "/Create /sc minute /mo 5 /tn \"Start Elnoto CA If Dead\" /ru SYSTEM " + 
                        restartArguments(conditionalRestartScriptPath) + " /F");
                commands.add("schtasks /Delete /TN " + "\"" + CA_RESTART_TASK_NAME + "\"" + " /f & schtasks " +
                             "/Create /sc daily /tn \"" + CA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath) + " /F");
            }

            // Run the commands on an executor so that a hung task scheduler is bounded by the timeout
            HashMap<Future,ExtraInfoRunnable> futureRunnableMap = new HashMap<Future,ExtraInfoRunnable>();
            Vector<String> errorLog = new Vector<String>();
            // One thread runs the commands in submission order: the If Dead task first, then the
            // daily task.
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
            // The same 40000 ms (40 s) limit is given to each runnable and to finishThreads.
            int defaultTimeoutMillis = 40000;

            List<ExtraInfoRunnable> runnableList = new ArrayList<ExtraInfoRunnable>();
            for (String command : commands)
            {
                // The anonymous class captures this iteration's command, and job() holds the work
                // for that command.
                ExtraInfoRunnable runnable = new ExtraInfoRunnable("Scheduled Task Creation: " +
                                                          command, defaultTimeoutMillis)
                {
                    @Override
                    public void job()
                    {
                        Executor.Exec(command);
                    }
                };
                runnableList.add(runnable);
            }
            for (ExtraInfoRunnable runnable : runnableList)
            {
                // The map lets finishThreads relate each future back to its runnable and
                // description.
                Future future = executor.submit(runnable);
                futureRunnableMap.put(future, runnable);
            }
            try {
                // ThreadCancellationException is caught and ignored here, whereas the RA version
                // records a critical event.
                ThreadingHelpers.finishThreads(futureRunnableMap, errorLog, executor, defaultTimeoutMillis);
            } catch (ThreadingHelpers.ThreadCancellationException e) {}
        }
        catch (IOException ex)
        {
            log.error("",ex);
        }
    }

    @Override
    public void createRARestartScheduledTask()
    {
        // Same sequence as createCARestartScheduledTask, using the RA scripts and task names.
        putScriptsInPlaceIfNeeded();

        File restartScriptPath = getActiveFilePath(restartRaName);
        File conditionalRestartScriptPath = getActiveFilePath(conditionalRestartRaName);

        try
        {
            List<String> commands = new ArrayList<String>();
            if (SystemUtils.IS_OS_WINDOWS_XP)
            {
                commands.add("schtasks /Delete /TN \"Start Elnoto RA If Dead\" /f & schtasks " +
                             "/Create /sc minute /mo 5 /tn \"Start Elnoto RA If Dead\" /ru SYSTEM " +  
                             restartArguments(conditionalRestartScriptPath));
                commands.add("schtasks /Delete /TN " + "\"" + RA_RESTART_TASK_NAME + "\"" + " /f & schtasks " +
                             "/Create /sc daily /tn \"" + RA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath));
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                commands.add("schtasks /Delete /TN \"Start Elnoto RA If Dead\" /f & schtasks " +
                        "/Create /sc minute /mo 5 /tn \"Start Elnoto RA If Dead\" /ru SYSTEM " + 
                        restartArguments(conditionalRestartScriptPath) + " /F");
                commands.add("schtasks /Delete /TN " + "\"" + RA_RESTART_TASK_NAME + "\"" + " /f & schtasks " +
                             "/Create /sc daily /tn \"" + RA_RESTART_TASK_NAME + "\" /ru SYSTEM /st 04:00:00 " +
                             restartArguments(restartScriptPath) + " /F");
            }

            // Run the commands on an executor so that a hung task scheduler is bounded by the timeout
            HashMap<Future,ExtraInfoRunnable> futureRunnableMap = new HashMap<Future,ExtraInfoRunnable>();
            Vector<String> errorLog = new Vector<String>();
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
            int defaultTimeoutMillis = 40000;

            List<ExtraInfoRunnable> runnableList = new ArrayList<ExtraInfoRunnable>();
            for (String command : commands)
            {
                ExtraInfoRunnable runnable = new ExtraInfoRunnable("Scheduled Task Creation: " +
                                                          command, defaultTimeoutMillis)
                {
                    @Override
                    public void job()
                    {
                        Executor.Exec(command);
                    }
                };
                runnableList.add(runnable);
            }
            for (ExtraInfoRunnable runnable : runnableList)
            {
                Future future = executor.submit(runnable);
                futureRunnableMap.put(future, runnable);
            }
            try {
                // When finishThreads cancels, this is treated as a hung Task Scheduler and a
                // critical SCHTASK_HUNG event is recorded through RockonTracker.
                ThreadingHelpers.finishThreads(futureRunnableMap, errorLog, executor, defaultTimeoutMillis);
            } catch (ThreadingHelpers.ThreadCancellationException ex) {
                // could not create scheduled tasks, server has a problem, reboot this host
                RockonTracker.addEvent(new Events(
                    "RA restart task creation failed",
                    Events.SCHTASK_HUNG,
                    Events.CRITICAL,
                    "Task Scheduler is hung, host needs to be rebooted"));
            }
        }
        catch (IOException ex)
        {
            log.error("",ex);
        }
    }

    private static String restartArguments(File script)
        throws IOException
    {
        // getCanonicalPath turns the storage path into an absolute one and may throw IOException,
        // which each caller handles. The path is then wrapped in escaped quotes for the /tr
        // argument.
        return "/tr \"\\\"" + script.getCanonicalPath() + "\"\\\"";
    }


    @Override
    public String getRestartLogContents( )
    {
        // Returned unchanged when the log file is missing or reading it fails, since exceptions
        // are ignored.
        String restartLogContents = "No Log";
        try
        {
            String fileLocation = BasicConfig.logDirName( ) + File.separator + RESTART_LOG_FILE_NAME;
            File restartLogFile = new File( fileLocation );
            if ( restartLogFile.exists( ))
            {
                restartLogContents = FileSystemUtils.ReadTextFile( fileLocation );
            }
        }
        catch ( Exception ignore )
        {
        }
        return restartLogContents;
    }

    @Override
    public List<Date> getNumberOfRARestartsSinceLastCheck( )
    {
        // Reading deletes the tracking file, so each call returns only dates recorded since the
        // previous call, or null when no file was written.
        return getDatesFromLogFile( RA_RESTART_TRACKING );
    }

    @Override
    public List<Date> getNumberOfCARestartsSinceLastCheck( )
    {
        return getDatesFromLogFile( CA_RESTART_TRACKING );
    }

    @Override
    public List<Date> getNumberOfRAOomSinceLastCheck( )
    {
        return getDatesFromLogFile( RA_OOM_TRACKING );
    }

    @Override
    public List<Date> getNumberOfCAOomSinceLastCheck( )
    {
        return getDatesFromLogFile( CA_OOM_TRACKING );
    }

    /**
     * Returns the dates recorded in a log file and deletes the file,
     * or null if the file does not exist
     */
    private List<Date> getDatesFromLogFile( String filename )
    {
        List<Date> dates = null;

        // Same location scheme as getActiveFilePath: the bat folder under the storage path.
        String filepath = config.getElnotoStoragePath( ) + File.separator + RESTARTBATFOLDERNAME + File.separator + filename;
        File file = new File( filepath );
        if ( file.exists( ))
        {
            String fileContents = FileSystemUtils.ReadTextFile( filepath );
            // The file is deleted right after reading and before parsing, so dates on lines that
            // fail to parse are not kept anywhere.
            file.delete( );

            // The trim below also strips a trailing \r left by Windows line endings before
            // parsing.
            String[] lines = fileContents.split( "\n" );

            for ( String line : lines )
            {
                if (line!=null){
                  line=line.trim();
                }

                dates = GeneralUtils.initList( dates );

                try
                {
                    // yyyy-dd-MM kk:mm:ss puts the day before the month and uses hours 1 to 24. A
                    // blank line or one in another layout throws, is logged, and adds no date.
                    DateFormat dtf = new SimpleDateFormat("yyyy-dd-MM kk:mm:ss");
                    dates.add( dtf.parse(line) );
                }
                catch ( Exception e )
                {
                    log.error("",e);
                }
            }
        }

        // Null only when the tracking file did not exist.
        return dates;
    }
}
