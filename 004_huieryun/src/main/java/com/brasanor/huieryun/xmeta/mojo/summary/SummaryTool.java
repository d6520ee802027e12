/*
 * Serializes a Summary to YAML and writes it to a summary file beside the output directory.
 */
package com.brasanor.huieryun.xmeta.mojo.summary;

import com.brasanor.huieryun.xmeta.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class SummaryTool {
	public static String GEN_SUMMARY_FILE = "xmeta_gen_summary.yaml";

	/**
	 * Uses the parent of the given directory, so /proj/target/classes gives
	 * /proj/target/xmeta_gen_summary.yaml.
	 */
	public static String getSummaryPath(String outputDirectory) {
		File file = new File(outputDirectory);
		return file.getParent() + File.separator + GEN_SUMMARY_FILE;
	}

	/**
	 * 打印总结数据到摘要文件
	 *
	 * @return 写入文件的摘要文本
	 */
	public static String dumpSummary(Summary summary, String filePath) throws IOException {
		// The file is overwritten in UTF-8. The writer is closed in finally even if writing
		// throws, and the exception still reaches the caller.
		Writer out = null;
		String strSummary = "";
		try {
			FileUtils.createParentDirs(filePath);
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			strSummary = dumpSummaryAsString(summary);
			out.write(strSummary);
			out.flush();
		} finally {
			FileUtils.closeQuitely(out);
		}
		return strSummary;
	}

	public static String dumpSummaryAsString(Summary summary) {
		Representer representer = new Representer();
		// Tagging Summary as a plain map keeps a class tag out of the output, so the text holds
		// only the list properties.
		representer.addClassTag(Summary.class, Tag.MAP);
		Yaml yaml = new Yaml(representer);
		String summaryText = yaml.dumpAsMap(summary);
		return summaryText;
	}
}
