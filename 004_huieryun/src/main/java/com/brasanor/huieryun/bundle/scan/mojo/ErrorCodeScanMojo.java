package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.huieryun.bundle.AbstractCubeMojo;
import com.brasanor.huieryun.bundle.annotation.ExceptionEnum;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.ErrorCodeDto;
import com.brasanor.huieryun.bundle.util.CenterNameUtil;
import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.brasanor.util.JacksonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.springframework.util.FileCopyUtils;

@Mojo(name = "gen-error-code-json", requiresDependencyResolution = ResolutionScope.COMPILE, defaultPhase = LifecyclePhase.COMPILE)
public class ErrorCodeScanMojo extends AbstractCubeMojo {

	@Parameter(defaultValue = "${project.parent.artifactId}", readonly = true)
	private String artifactId;

	@Parameter(defaultValue = "${project.name}", readonly = true)
	private String name;

	@Parameter(defaultValue = "${project.build.outputDirectory}", readonly = true)
	private String outputDirectory;

	@Parameter(defaultValue = "${project}", readonly = true)
	private MavenProject mavenProject;

	@Override
	protected void executeComplement() throws Exception {
		// 1. 扫描文件
		List<Class<?>> classes = compileClasspathElements.stream().filter(classpath -> new File(classpath).isDirectory())
				.flatMap(classpath -> ConfigUtils
						.getClasses(new File(classpath).getAbsolutePath().length(), new File(classpath), classLoader)
						.stream()).collect(Collectors.toList());

		// 2. 过滤出err类
		List<Class> enumClzs = classes.stream().filter(r -> r.isEnum() && r.getAnnotation(ExceptionEnum.class) != null).collect(Collectors.toList());

		// 3. 组装错误码信息
		List<ErrorCodeDto> errorCodeDtos = new ArrayList<>();
		// A blank center name falls back to the project name as the module name.
		String centerName = CenterNameUtil.getCenterName(mavenProject.getResources());
		if (CollectionUtils.isNotEmpty(enumClzs)) {
			// map is used only for its side effects; without the terminal collect, the lazy stream
			// would never run and no codes would be added.
			enumClzs.stream().map(clz -> {
				try {
					Object[] objects = clz.getEnumConstants();
					// The enum must have public no-arg getCode and getMsg. If either is missing,
					// or one throws or returns null, the rest of that enum is skipped with a stack
					// trace, and constants already added stay in the list.
					Method getCode = clz.getMethod("getCode");
					Method getMessage = clz.getMethod("getMsg");
					for (Object o1 : objects) {
						ErrorCodeDto errorCodeDto = new ErrorCodeDto();
						// moduleCode is the parent's artifactId.
						errorCodeDto.setModuleCode(artifactId);
						if(StringUtils.isBlank(centerName)) {
							errorCodeDto.setModuleName(name);
						} else {
							errorCodeDto.setModuleName(centerName);
						}
						errorCodeDto.setCode(getCode.invoke(o1).toString());
						errorCodeDto.setMessage(getMessage.invoke(o1).toString());
						errorCodeDtos.add(errorCodeDto);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return null;
			}).collect(Collectors.toList());
		}

		// 生成错误码文件
		File file = new File(this.outputDirectory + File.separator + BundleConstants.RESOURCE_ERROR_CODE_LOCATION);
		File parentFile = file.getParentFile();
		// The file is still written when no annotated enum is found, holding an empty list.
		if (parentFile.exists() || parentFile.mkdirs()) {
			try {
				FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(errorCodeDtos)).getBytes(StandardCharsets.UTF_8), file);
			} catch (IOException e) {
				throw new UncheckedIOException("生成" + BundleConstants.RESOURCE_ERROR_CODE_LOCATION + "文件失败", e);
			}
			this.getLog().info("生成" + BundleConstants.RESOURCE_ERROR_CODE_LOCATION + "文件成功");
		}
	}
}
