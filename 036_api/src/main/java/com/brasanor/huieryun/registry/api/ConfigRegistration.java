/*
 * Loads a properties-style text file and writes each entry into a registry group. parse reads
 * lines into a map, folding keys that contain vo. into nested maps through parseVoObject.
 * registration then stores plain entries as strings and nested ones as JSON via
 * IRegistryService.put. main is a sample run against an etcd registry.
 */
package com.brasanor.huieryun.registry.api;

import com.brasanor.util.JacksonUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigRegistration {

	
	/**
	 * Closes the stream, skipping null and swallowing IOException so a finally block can close
	 * several resources in turn.
	 */
	public static void closeQuietly(Closeable closeable) {
	    try {
	        if (closeable != null) {
	            closeable.close();
	        }
	    } catch (IOException ioe) {
	        // ignore
	    }
	}
	
	/**
	 * The stream is closed here whether parsing succeeds or not, so callers must not reuse it.
	 */
	protected static Map<String, Object> parse(InputStream is) throws IOException{

		BufferedReader reader = null;
		Map<String, Object> mapConfigs = new HashMap<>();
		try {
		    reader = new BufferedReader(new InputStreamReader(is));
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	// Each raw line is echoed to standard output before trimming.
		    	System.out.println(line);
		    	line = line.trim();//去除左右空格
		    	if(line.isEmpty()||line.startsWith("#")){
		    		continue;
		    	}
		    	

		        // Splits at the first '=', so values may contain '='; lines without one are
		        // skipped, and spaces around '=' are kept, e.g. a = b gives key 'a ' and value '
		        // b'.
		        int indexOfEqual = line.indexOf("=");
		        if(indexOfEqual<0){
		        	continue;
		        }
		        String key = line.substring(0, indexOfEqual);
		        String value = line.substring(indexOfEqual+1);
		        String objKey = null;
		        String objProp = null;
		        // For key a.vo.b.c the last vo. is at 2, so objKey is a.vo and objProp is b.c,
		        // which nests to {a.vo: {b: {c: value}}}.
		        int indexOfVoDot = key.lastIndexOf("vo.");
		        if(indexOfVoDot>=0){
		        	objKey = key.substring(0, indexOfVoDot+2); //去除'.'
		        	objProp = key.substring(indexOfVoDot+3);
		        	parseVoObject(mapConfigs, objProp, objKey, value);
		        }else{
		        	mapConfigs.put(key, value);
		        }

		    }
		} finally {
		    closeQuietly(reader);
		    closeQuietly(is);
		}
		
		return mapConfigs;
	}
	
	private static void parseVoObject(Map<String, Object> mapConfigs, String objProp, String objKey, String propValue){
		// An entry already under objKey is expected to be a map built by an earlier vo. line;
		// otherwise a new one is created and stored.
		Map<String, Object> mapObj = (Map<String, Object>) mapConfigs.get(objKey);
		if(mapObj == null){
			mapObj = new HashMap<>();
			mapConfigs.put(objKey, mapObj);
		}
		int indexOfSubjectObjectDot = objProp.indexOf(".");
    	// Each dot in objProp opens one more level of nesting; the last segment holds the value.
    	if(indexOfSubjectObjectDot>=0){
    		String subObjKey =objProp.substring(0, indexOfSubjectObjectDot); //去除'.'
    		String subObjProp = objProp.substring(indexOfSubjectObjectDot+1);
    		parseVoObject(mapObj, subObjProp,subObjKey,propValue);
    	}else{
    		mapObj.put(objProp, propValue);
    	}
	}

	public void registration(String filePath, String group, IRegistryService configService) throws IOException{
		// The opened stream is closed by parse.
		registration(new FileInputStream(filePath), group, configService);
	}
	
	public void registration(InputStream is, String group, IRegistryService configService) throws IOException{
		ConfigRegistration configReg  = new ConfigRegistration();
		Map<String, Object> mapConfigs = parse(is);
		Iterator<String> it = mapConfigs.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			Object value = mapConfigs.get(key);
			String configValue = null;
			// Nested vo. objects are uploaded as JSON text, plain entries as their string value.
			if(value instanceof Map){
				configValue = JacksonUtil.toJson(value);
			}
			else{
				configValue = (String) value;
			}
	    	System.out.println("key="+key);
	    	System.out.println("value="+configValue);
	    	System.out.println("===========");
	    	
	    	// Entries are written in the map's iteration order, not file order, and put's result
	    	// is not checked.
	    	configService.put(group, key, configValue);
		}		
	}
	
	public static void main(String[] args) {

		String keyGroup = "example-group-dev";
		// The endpoint comes from the system property brasanor.registry.endpoints, with a fixed
		// fallback.
		IRegistryService configService = RegistryServiceFactory.createRegistryService(IRegistryService.CONFIGSERVICE_ETCD,
				new String[] { System.getProperty("brasanor.registry.endpoints", "http://192.168.56.101:2379") }, keyGroup);


        try {
            ConfigRegistration configReg  = new ConfigRegistration();
            // Reads the properties file and uploads every entry to the example group.
            configReg.registration("/filter-dev.properties", keyGroup, configService);    
        } catch (IOException e) {
            e.printStackTrace();
        }

	}
}
