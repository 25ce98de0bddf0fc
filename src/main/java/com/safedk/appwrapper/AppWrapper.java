/*
 * Command-line entry point for a build tool. The first argument either picks one of three utility
 * modes (listing main dex classes, combining jars, encrypting a list file) or falls through to
 * wrap. wrap reads an optional mode flag, loads the properties file named by the next argument,
 * turns its keys into paths, lists and boolean flags, and passes everything to WrapperTool.run.
 * The static build info and output directory fields are filled during wrap and read back through
 * static getters, so they hold null until wrap has run.
 */
package com.safedk.appwrapper;

import com.safedk.appwrapper.logging.IWrapperLoggable;
import com.safedk.appwrapper.logging.WrapperLogger;
import belnodor.util.DexListUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class AppWrapper {
    private static String buildInfo;
    private static String outputDirectory;
    private static String dexOutputDirectory;

    /**
     * Any first argument other than the three utility flags goes to wrap, which also validates it:
     * ["--full-dex", "cfg.properties"] and ["cfg.properties"] both go there, and setRunMode then
     * checks the count.
     */
    public static void main(String[] args) throws Exception {
        if(args.length == 0) {
            throw new IllegalArgumentException("no arguments were supplied");
        }
        switch (args[0]) {
            case "--list-main":
                listDexFile(args);
                break;
            case "--combine-jars":
                combineJars(args);
                break;
            case "--encrypt-list":
                encryptList(args);
                break;
            default:
                wrap(args, new WrapperLogger());
                break;
        }
    }

    private static void combineJars(String[] args) {
        // Each utility mode needs exactly the flag plus two paths.
        if(args.length != 3) {
            throw new IllegalArgumentException("expected 3 arguments, found " + args.length);
        }
        try {
            WrapperTool.combineJars(args[1], args[2]);
        } catch (IOException e) {
            // The IOException is only printed, so main returns normally after a failed combine.
            e.printStackTrace();
        }
    }

    private static void listDexFile(String[] args) {
    	if(args.length != 3) {
    		throw new IllegalArgumentException("expected 3 arguments, found " + args.length);
    	}
    	try {
    		DexListUtil.listDexFile(args[1], args[2]);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	private static void encryptList(String[] args) {
		if(args.length != 3) {
    		throw new IllegalArgumentException("expected 3 arguments, found " + args.length);
    	}
		String oldListPath = args[1];
		String newListPath = args[2];
		FileOutputStream fos = null;
		try {
			// Reads the whole file into a String with the platform default charset and encrypts it
			// as one block; the encrypted text is written back with the default charset as well.
			String encrypted = DexListUtil.encrypt(new String(Files.readAllBytes(Paths.get(oldListPath))));
			File newList = new File(newListPath);
			fos = new FileOutputStream(newList);
			if (!newList.exists()) {
				newList.createNewFile();
			}
			fos.write(encrypted.getBytes());
			fos.flush();
		} catch (Exception e) {
			// Any failure is logged through WrapperTool.logError and not rethrown, and a failing
			// close is ignored.
			WrapperTool.logError(e);
		}finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
		}
	}

	public static void wrap(String[] args, IWrapperLoggable logger) throws Exception {
        WrapperTool wrapperTool = new WrapperTool();
        // setRunMode returns the index of the properties path: 1 when a mode flag is given, 0
        // otherwise.
        int currentArgIndex = setRunMode(wrapperTool, args);
        
        // get instance of the PropertyConfig singleton class
        PropertyConfig prop = PropertyConfig.getInstance();
        
        prop = prop.load(args[currentArgIndex]);

        // Called after the properties file is loaded, since readBuildInfo looks up build_info_path
        // through PropertyConfig.getInstance().
        readBuildInfo();
        outputDirectory = prop.getProperty("output_dir");
        dexOutputDirectory = prop.getProperty("dex_output_dir");
        //make class path list
        List<String> classpath = null;
        List<String> manifestPaths = null;
        String strClasspath = null;
        String strManifestPath = null;
        
        strClasspath = prop.getProperty("input_classpath");
        if(strClasspath != null) {
        	// An absent key leaves the list null. Otherwise the value is split on the platform
        	// path separator, so "a.jar:b.jar" on Unix gives [a.jar, b.jar].
        	classpath = Arrays.asList(strClasspath.split(File.pathSeparator));
        }
        
        strManifestPath = prop.getProperty("manifest_path");
        if (strManifestPath != null) {
        	manifestPaths = Arrays.asList(strManifestPath.split(File.pathSeparator));
        }
        
        wrapperTool.setVersion(prop.getProperty("version_name"), prop.getProperty("version_code"));
        
        //get boot class path list
        String bootClasspath = prop.getProperty("boot_classpath");
        
        //resources folder
        String resourcesDirPath = prop.getProperty("resources_dir");
       
        //path for sdks list file
        String sdksListPath= prop.getProperty("sdks_list_path");
        
        // path of permissions file
        String permissionsPath = prop.getProperty("permissions_path");
        
        String supportMultidex = prop.getProperty("support_multidex");
        // Absent keys keep these defaults. Boolean.parseBoolean gives true only for "true" in any
        // letter case, so a value such as "yes" turns the flag off.
        boolean supportSafeDKMultidex = true; 
        if(supportMultidex != null){
        	supportSafeDKMultidex = Boolean.parseBoolean(supportMultidex);
        }
        // The supportMultidex variable is reused to hold a second property.
        supportMultidex = prop.getProperty("must_use_safedk_multidex");
        boolean safeDKMultidexMustBeUsed = true;
        if(supportMultidex != null)
        	safeDKMultidexMustBeUsed = Boolean.parseBoolean(supportMultidex);
        
        // multidex keep list path
        String multidexKeepPath = prop.getProperty("multidex_keep_path");
        
        //is debug build
        String strIsDebugBuild = prop.getProperty("is_debug_build");
        // Debug defaults to true, while minimal_main_dex, is_ilog and offline_mode default to
        // false.
        boolean isDebugBuild = true;
        if (strIsDebugBuild != null) {
			isDebugBuild = Boolean.parseBoolean(strIsDebugBuild);
		}
        
       //minimal main dex
        boolean minimalMainDex = false;
    	
    	String strMinimalMainDex = prop.getProperty("minimal_main_dex");
    	if (strMinimalMainDex != null) {
    		minimalMainDex = Boolean.parseBoolean(strMinimalMainDex);
    	}
    	
    	//is iLog wrapping
    	boolean isILog = false;
    	String strIsILog = prop.getProperty("is_ilog");
        if (strIsILog != null) {
			isILog = Boolean.parseBoolean(strIsILog);
		}
        
     	//sdks versions path
        String sdksVersionsPath = prop.getProperty("sdks_versions_path");
        
        boolean offlineMode = false;
    	String strOfflineMode = prop.getProperty("offline_mode");
        if (strOfflineMode != null) {
        	offlineMode = Boolean.parseBoolean(strOfflineMode);
        }

    	//Start wrapper tool with the collected configuration
        wrapperTool.run(classpath, bootClasspath, resourcesDirPath, manifestPaths, sdksListPath, permissionsPath, supportSafeDKMultidex, safeDKMultidexMustBeUsed,
				multidexKeepPath, isDebugBuild, minimalMainDex, isILog, sdksVersionsPath, offlineMode, logger);
    }
    

	/**
	 * Each recognised flag needs exactly two arguments and no flag needs exactly one:
	 * ["--only-analyze", "p"] returns 1, while ["p", "x"] throws "expected 1, found 2".
	 * --no-manifest and --dex-no-manifest configure the same thing, and --full-dex changes no
	 * setting.
	 */
	private static int setRunMode(WrapperTool wrapperTool, String[] args) {
        if(args.length == 0) {
            // wrap is public, so this guards direct callers even though main already rejects empty
            // arguments.
            throw new IllegalArgumentException("No arguments found");
        }

        int currentArgIndex = 0;
        switch (args[currentArgIndex]) {
            case "--new-manifest":
                assertArgumentCount(args.length, currentArgIndex + 2);
                wrapperTool.disableDex();
                wrapperTool.enableNewManifest();
                currentArgIndex++;
                break;

            case "--full-dex":
                assertArgumentCount(args.length, currentArgIndex + 2);
                currentArgIndex++;
                break;

            case "--no-manifest":
                assertArgumentCount(args.length, currentArgIndex + 2);
                wrapperTool.disableManifest();
                currentArgIndex++;
                break;

            case "--dex-no-manifest":
                assertArgumentCount(args.length, currentArgIndex + 2);
                wrapperTool.disableManifest();
                currentArgIndex++;
                break;

            case "--dex-no-app-class":
                wrapperTool.disableManifest();
                wrapperTool.disableAppClass();
                assertArgumentCount(args.length, currentArgIndex + 2);
                currentArgIndex++;
                break;

            case "--only-analyze":
                assertArgumentCount(args.length, currentArgIndex + 2);
                wrapperTool.disableManifest();
                wrapperTool.disableDex();
                wrapperTool.enableAnalyzeOnly();
                wrapperTool.disableOutput();
                currentArgIndex++;
                break;

            default:
                assertArgumentCount(args.length, currentArgIndex + 1);
        }
        return currentArgIndex;
    }
    
    private static void assertArgumentCount(int found, int expected) {
        // The count must match exactly; extra arguments fail as surely as missing ones.
        if(found != expected){
            throw new IllegalArgumentException("Incorrect number of arguments: expected " + expected + ", found " + found);
        }
    }
    
    /*
     * Reads the build info file from the file system
     */
    private static void readBuildInfo() {
    	PropertyConfig prop = PropertyConfig.getInstance();
        // A missing key or an IOException leaves buildInfo unchanged, which is null if no earlier
        // read succeeded; the bytes are decoded as UTF-8.
        String buildInfoPath = prop.getProperty("build_info_path");
        if(buildInfoPath != null) {
        	byte [] data;
			try {
				data = Files.readAllBytes(Paths.get(buildInfoPath));
				buildInfo = new String(data, "UTF-8");
			} catch (IOException e) {
			}
        }
    }

    public static String getBuildInfo(){
    	return buildInfo;
    }

	public static String getOutputDirectory() {
		return outputDirectory;
	}

	public static String getDexOutputDirectory() {
		return dexOutputDirectory;
	}
}
