/*
 * Runs once at application startup, looks up the aliases matching the configured index prefix and
 * requests the mapping of each, so the mappings are fetched before first use.
 */
package com.brasanor.huieryun.opensearch.runner;

import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;

import java.util.List;

import org.springframework.boot.CommandLineRunner;
import org.springframework.util.StringUtils;

/**
 * 用来程序启动时程序预热
 * */
public class PrepareGetIndicesMappingsRunner implements CommandLineRunner{
	
	protected final IIndicesAdminService indicesAdminService;
    
    protected final String indexPrefix;
	
	public PrepareGetIndicesMappingsRunner(IIndicesAdminService indicesAdminService, String indexPrefix) {
		this.indicesAdminService = indicesAdminService;
		this.indexPrefix = indexPrefix;
	}
	
	@Override
	public void run(String... args) throws Exception 
	{
		// A null or empty prefix skips the warm-up entirely.
		if(StringUtils.isEmpty(indexPrefix)) {
			return;
		}
		
		List<String> aliasesList = indicesAdminService.getIndexAliases(indexPrefix);
		// replaceFirst treats the prefix as a regular expression; for example, prefix "app_" and
		// alias "app_order" pass "order" as the second argument.
		aliasesList.forEach(aliases -> indicesAdminService.getMapping(aliases, aliases.replaceFirst(indexPrefix, "")));
	}
	
}
