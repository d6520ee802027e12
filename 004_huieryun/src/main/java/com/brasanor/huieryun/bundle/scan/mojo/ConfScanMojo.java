/*
 * Builds the bundle settings descriptor for a Maven module by scanning its classes for
 * sub-interfaces of ICubeParam and ICubeExtension. execute turns each such interface into a
 * BundleSettingDto.Setting, reading the CubeParam or CubeExt annotation when present and otherwise
 * deriving defaults from the interface itself. Annotated parameters go to one of three handlers
 * (tabular, select, input), chosen from the annotation contents and the value type. Every option
 * of every setting is then copied into a flat list beside the settings, and the result is written
 * to BundleConstants.SETTING_LOCATION.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.BundleSettingDto;
import com.brasanor.huieryun.bundle.dto.TabularDto;
import com.brasanor.huieryun.bundle.util.ClassUtil;
import com.brasanor.huieryun.dto.TimeSlotDto;
import com.brasanor.huieryun.yira.ICubeExtension;
import com.brasanor.huieryun.yira.ICubeParam;
import com.brasanor.huieryun.yira.annotation.CubeExt;
import com.brasanor.huieryun.yira.annotation.CubeParam;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 *
 * 扫描参数配置项
 *
 */
public class ConfScanMojo extends BaseScanMojo {

    public ConfScanMojo(MavenProject mavenProject, Log log) {
        super(mavenProject, log);
    }

    @Override
    public void execute() {
        try {
            // Classes come from the inherited getModuleClasses; the two scans below each filter
            // this same list independently.
            List<Class<?>> classes = getModuleClasses();

            //扫描自定义参数
            List<Class<?>> paramClazzList = classes.stream().filter(c -> {
                // Only interfaces pass, and the base interface itself is excluded, so a concrete
                // class implementing ICubeParam is never turned into a setting.
                return c.isInterface() && c != ICubeParam.class && ICubeParam.class.isAssignableFrom(c);
            }).collect(Collectors.toList());
            // An annotation, when present, takes precedence over what can be inferred from the
            // interface; both paths return one Setting per interface.
            List<BundleSettingDto.Setting> parameters = paramClazzList.stream().map(e ->{
                CubeParam defineParam = e.getAnnotation(CubeParam.class);
                return defineParam != null ? convertParamFromAnnotation(e, defineParam, log)
                        : convertParamFromInterface(e, log);
            }).collect(Collectors.toList());


            //扫描扩展点
            List<Class<?>> extPointClazzList = classes.stream().filter(c -> {
                // Same filtering rule as for parameters, applied to the extension base interface.
                return c.isInterface() && c != ICubeExtension.class && ICubeExtension.class.isAssignableFrom(c);
            }).collect(Collectors.toList());
            List<BundleSettingDto.Setting> extensions = extPointClazzList.stream().map(e -> {
                CubeExt defineExtPoint = e.getAnnotation(CubeExt.class);
                return defineExtPoint != null ? convertExtPointFromAnnotation(e, defineExtPoint)
                        : convertExtPointFromInterface(e);
            }).collect(Collectors.toList());
            // Extension settings are appended after parameter settings, so the written list keeps
            // that order.
            parameters.addAll(extensions);

            // Extension settings never receive options in either conversion method, so only
            // parameter settings contribute here; CollectionUtils.isEmpty also treats a null
            // options list as empty.
            List<BundleSettingDto.Option> options = parameters.stream()
                    .filter(e -> !CollectionUtils.isEmpty(e.getOptions()))
                    .flatMap(e -> e.getOptions().stream())
                    .collect(Collectors.toList());

            // groupId, artifactId and version are inherited fields describing the module being
            // scanned.
            BundleSettingDto bundleSetting = new BundleSettingDto();
            bundleSetting.setGroupId(groupId);
            bundleSetting.setArtifactId(artifactId);
            bundleSetting.setVersion(version);
            bundleSetting.setSettings(parameters);
            bundleSetting.setOptions(options);

            //写配置参数文件
            writeFile(bundleSetting, BundleConstants.SETTING_LOCATION);

        } catch (Exception e) {
            // Validation failures in the handlers throw RuntimeException, so one badly typed
            // interface stops the whole file from being written and only this log entry records
            // it.
            log.error("生成" + BundleConstants.SETTING_LOCATION + "文件失败", e);
        }
    }

    //转化自定义参数
    private static BundleSettingDto.Setting convertParamFromAnnotation(Class<?> paramClazz, CubeParam defineParam, Log logger) {

        // The canonical interface name is the setting code; parameters have no abort or execution
        // attributes, so fixed BREAK and SERIAL values are filled in.
        BundleSettingDto.Setting paramSetting = new BundleSettingDto.Setting();
        paramSetting.setCode(paramClazz.getCanonicalName());
        paramSetting.setViewVisible(BundleSettingDto.ViewVisible.YES.getValue());
        paramSetting.setCapabilityCode(defineParam.capabilityCode());
        paramSetting.setName(defineParam.name());
        paramSetting.setDescr(defineParam.descr());
        Integer optionSourceType = defineParam.optionSourceType().getValue();
        paramSetting.setOptionSourceType(optionSourceType);
        paramSetting.setAbortPolicy(CubeExt.AbortPolicy.BREAK.getValue());
        paramSetting.setExecMechanism(CubeExt.ExecMechanism.SERIAL.getValue());

        CubeParam.Option[] paramOptions = defineParam.options();
        CubeParam.Tabular tabular = defineParam.tabular();
        CubeParam.Tabular.Header[] headers = tabular.headers();
        boolean isTabular = false;


        // Options and tabular headers are mutually exclusive; declaring both throws. Headers
        // without options make the setting tabular, while rows without headers do not.
        if (paramOptions.length > 0 && headers.length > 0) {
            throw new RuntimeException("表格类型配置项无需Options赋值:" + paramClazz.getCanonicalName());
        }

        //有headers且无options时为tabular类型
        if (paramOptions.length == 0 && headers.length > 0) {
            isTabular = true;
        }

        // The value type is read even for tabular settings, because the select-or-input choice
        // below depends on it.
        Type parameterizedType = ClassUtil.readValueType((Class) paramClazz);
        // Tabular is checked first; then select is used for a dynamic option source, a generic
        // value type, Boolean, or explicit options; anything else is input. Example: a Long value
        // with static source and no options becomes input INTEGER, while the same type with one
        // option becomes a single-choice ENUM select.
        if(isTabular) {
            handleTabular(paramSetting, tabular);
        } else if (Objects.equals(CubeParam.OptionSourceType.DYNAMIC_FROM_BUNDLE.getValue(), optionSourceType) ||
                Objects.equals(CubeParam.OptionSourceType.DYNAMIC_FROM_DICT.getValue(), optionSourceType) ||
                parameterizedType instanceof ParameterizedType || parameterizedType == Boolean.class || paramOptions.length > 0) {
            //选择类型
            handleSelect(paramClazz, paramSetting, parameterizedType, paramOptions);
        } else {
            //输入类型
            handleInput(paramClazz, paramSetting, parameterizedType);
        }
        return paramSetting;
    }

    /**
     * A tabular setting is always multi-choice; choice() picks SELECT over INPUT, and the headers
     * and rows are stored as JSON in the default value instead of as options.
     */
    private static void handleTabular(BundleSettingDto.Setting paramSetting, CubeParam.Tabular tabular) {
        CubeParam.Tabular.Header[] headers = tabular.headers();
        CubeParam.Tabular.Row[] rows = tabular.rows();
        paramSetting.setEditType(tabular.choice() ? BundleSettingDto.EditType.SELECT.getValue() : BundleSettingDto.EditType.INPUT.getValue());
        paramSetting.setValueType(BundleSettingDto.ValueType.TABULAR.getValue());
        paramSetting.setValueScope("");
        paramSetting.setIsMultiChoice(BundleSettingDto.MultiChoice.YES.getValue());
        TabularDto tabularDto = new TabularDto();
        List<TabularDto.Header> headerList = new ArrayList<>();
        for (CubeParam.Tabular.Header header: headers) {
            TabularDto.Header h = new TabularDto.Header();
            h.setCode(header.code());
            h.setName(header.name());
            h.setRemark(header.remark());
            headerList.add(h);
        }
        tabularDto.setHeaders(headerList);
        // Each row's column values become a key-to-value map; if a key repeats, the later value
        // replaces the earlier one.
        List<TabularDto.Row> rowList = Arrays.stream(rows).map(line -> {
            TabularDto.Row row = new TabularDto.Row();
            Map<String, String> key2ValueMap = new HashMap<>();
            for (CubeParam.Tabular.ColumnValue key2Value: line.columnValues()) {
                key2ValueMap.put(key2Value.key(), key2Value.value());
            }
            row.setValues(key2ValueMap);
            return row;
        }).collect(Collectors.toList());
        // The edit type, set a few lines above, is passed along because it decides the initial
        // isSelected flag of every row.
        tabularDto.setRows(convertDynTabularField(paramSetting.getEditType(), rowList));
        paramSetting.setDefaultValue(JSONObject.toJSONString(tabularDto));
    }

    /**
     * Each row gets its own dynamic class, since rows may carry different column keys. The bean
     * holds Integer sort and isSelected plus one String property per column, and is serialized and
     * parsed back into a generic JSON object.
     */
    private static List<Object> convertDynTabularField(Integer editType, List<TabularDto.Row> rowList) {
        List<Object> viewRows = new ArrayList<>();
        for (TabularDto.Row row: rowList) {
            List<DynaProperty> props = new ArrayList<>();
            props.add(new DynaProperty("sort", Integer.class));
            props.add(new DynaProperty("isSelected", Integer.class));
            for(String key: row.getValues().keySet()) {
                DynaProperty dynaProperty = new DynaProperty(key, String.class);
                props.add(dynaProperty);
            }
            BasicDynaClass dynaClass = new BasicDynaClass("tabular", null, props.toArray(new DynaProperty[0]));
            BasicDynaBean tabular = new BasicDynaBean(dynaClass);
            tabular.set("sort", null);
            // INPUT rows start selected (1) and SELECT rows start unselected (0). Example: in
            // INPUT mode, row {name: A} becomes an object with isSelected 1 and name A.
            if (editType.equals(BundleSettingDto.EditType.INPUT.getValue())) {
                tabular.set("isSelected", 1);
            } else {
                tabular.set("isSelected", 0);
            }
            for(String key: row.getValues().keySet()) {
                tabular.set(key, row.getValues().get(key));
            }
            viewRows.add(JSONObject.parse(JSONObject.toJSONString(tabular.getMap())));
        }
        return viewRows;
    }

    /**
     * Decides multi-choice and value type for select settings. A generic value type must have a
     * Collection raw type and gives a multi-choice ENUM; its element type is not checked. Boolean
     * gives a single-choice BOOLEAN; String, Integer, Long, Double, BigDecimal and Date give a
     * single-choice ENUM. Any other type, Float included, throws.
     */
    private static void handleSelect(Class<?> paramClazz, BundleSettingDto.Setting paramSetting, Type parameterizedType, CubeParam.Option[] paramOptions) {
        int isMultiChoice;
        int valueType;

        if (parameterizedType instanceof ParameterizedType) {
            // The cast is unchecked; the isAssignableFrom test that follows is what actually
            // enforces the Collection requirement.
            Class<Collection> rawType = (Class<Collection>) ((ParameterizedType) parameterizedType).getRawType();
            if (!Collection.class.isAssignableFrom(rawType)) {
                throw new RuntimeException(paramClazz.getCanonicalName()
                        + "ICubeParam泛型类型为选择时,可以为Integer,Long,Double,BigDecimal,Date,String,BooleanList<Integer>,List<Long>,List<Double>,List<BigDecimal>,List<Date>,List<String>,List<Boolean>");
            }

            isMultiChoice = BundleSettingDto.MultiChoice.YES.getValue();
            valueType = BundleSettingDto.ValueType.ENUM.getValue();
        } else if (parameterizedType == Boolean.class) {
            isMultiChoice = BundleSettingDto.MultiChoice.NO.getValue();
            valueType = BundleSettingDto.ValueType.BOOLEAN.getValue();
        } else if (parameterizedType == String.class || parameterizedType == Integer.class
        || parameterizedType == Long.class || parameterizedType == Double.class || parameterizedType == BigDecimal.class
                || parameterizedType == Date.class) {
            isMultiChoice = BundleSettingDto.MultiChoice.NO.getValue();
            valueType = BundleSettingDto.ValueType.ENUM.getValue();
        } else {
            throw new RuntimeException(paramClazz.getCanonicalName()
                    + "ICubeParam泛型类型为选择时,可以为Integer,Long,Double,BigDecimal,Date,String,BooleanList<Integer>,List<Long>,List<Double>,List<BigDecimal>,List<Date>,List<String>,List<Boolean>");
        }


        paramSetting.setIsMultiChoice(isMultiChoice);
        paramSetting.setValueType(valueType);
        paramSetting.setEditType(BundleSettingDto.EditType.SELECT.getValue());
        paramSetting.setValueScope("");

        // Each option carries its owning setting's code, which keeps the link after execute
        // flattens all options into one list.
        List<BundleSettingDto.Option> settingOptions = Arrays.stream(paramOptions).map(option -> {
            BundleSettingDto.Option settingOption = new BundleSettingDto.Option();
            settingOption.setSettingCode(paramSetting.getCode());
            settingOption.setCode(option.code());
            settingOption.setValue(option.value());
            settingOption.setName(option.name());
            settingOption.setDescr(option.descr());
            settingOption.setIsDefault(option.isDefault() ? 1 : 0);
            return settingOption;
        }).collect(Collectors.toList());


        // A Boolean select with no declared options gets a generated true/false pair; declared
        // options are kept unchanged, and the generated ones are not flagged as default.
        if (Objects.equals(BundleSettingDto.ValueType.BOOLEAN.getValue(), paramSetting.getValueType()) && settingOptions.size() == 0) {
            BundleSettingDto.Option trueOption = new BundleSettingDto.Option();
            trueOption.setSettingCode(paramSetting.getCode());
            trueOption.setCode("true");
            trueOption.setName("true");
            trueOption.setValue("true");

            BundleSettingDto.Option falseOption = new BundleSettingDto.Option();
            falseOption.setSettingCode(paramSetting.getCode());
            falseOption.setCode("false");
            falseOption.setName("false");
            falseOption.setValue("false");

            settingOptions.add(trueOption);
            settingOptions.add(falseOption);
        }
        paramSetting.setOptions(settingOptions);
    }

    /**
     * Maps scalar value types for free input: Integer and Long become INTEGER; BigDecimal, Double
     * and Float become DECIMAL; Date, String and TimeSlotDto have their own types. Anything else
     * throws, and the default value and scope are set to empty strings.
     */
    private static void handleInput(Class<?> paramClazz, BundleSettingDto.Setting paramSetting, Type parameterizedType) {
        paramSetting.setEditType(BundleSettingDto.EditType.INPUT.getValue());
        int valueType;
        if (parameterizedType == Integer.class || parameterizedType == Long.class) {
            valueType = BundleSettingDto.ValueType.INTEGER.getValue();
        }else if (parameterizedType == BigDecimal.class || parameterizedType == Double.class || parameterizedType == Float.class) {
            valueType = BundleSettingDto.ValueType.DECIMAL.getValue();
        } else if (parameterizedType == Date.class) {
            valueType = BundleSettingDto.ValueType.DATE.getValue();
        } else if (parameterizedType == String.class) {
            valueType = BundleSettingDto.ValueType.STRING.getValue();
        }else if (parameterizedType == TimeSlotDto.class) {
            valueType = BundleSettingDto.ValueType.TIME_SLOT.getValue();
        }  else {
            throw new RuntimeException(paramClazz.getCanonicalName()
                    + "ICubeParam泛型类型为输入时,值类型只可以是Integer,BigDecimal,Date,String,TimeSlot");
        }

        paramSetting.setValueType(valueType);
        paramSetting.setDefaultValue("");
        paramSetting.setValueScope("");
    }

    //转换自定义参数接口
    private static BundleSettingDto.Setting convertParamFromInterface(Class<?> paramClazz, Log logger) {
        // Without an annotation there is no capability code, and the option source is always
        // STATIC, with the same BREAK and SERIAL defaults as the annotated path.
        BundleSettingDto.Setting paramSetting = new BundleSettingDto.Setting();
        paramSetting.setCode(paramClazz.getCanonicalName());
        paramSetting.setViewVisible(BundleSettingDto.ViewVisible.YES.getValue());
        paramSetting.setCapabilityCode("");
        paramSetting.setOptionSourceType(CubeParam.OptionSourceType.STATIC.getValue());
        paramSetting.setAbortPolicy(CubeExt.AbortPolicy.BREAK.getValue());
        paramSetting.setExecMechanism(CubeExt.ExecMechanism.SERIAL.getValue());

        try {
            // Looks for a no-argument method named description declared directly on the interface.
            // If it is absent, NoSuchMethodException is caught below and the name falls back to
            // the simple class name.
            Method method = paramClazz.getDeclaredMethod("description", (Class[]) null);
            if (method.isDefault()) {
                // The proxy exists only as a receiver for the default method. Its handler returns
                // null for every call, and invokeDefaultMethod reaches the interface body through
                // a method handle rather than through this handler.
                Object target = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[]{paramClazz}, (proxy, m, arguments) -> null);
                Object o = invokeDefaultMethod(target, method);
                // One result fills both description and name. If the invocation failed,
                // invokeDefaultMethod returns null, toString throws, and the catch only logs the
                // message.
                paramSetting.setDescr(o.toString());
                paramSetting.setName(o.toString());
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }


        Type parameterizedType = ClassUtil.readValueType((Class) paramClazz);

        //选择类型
        if (parameterizedType == List.class || parameterizedType == Set.class
                || (parameterizedType instanceof ParameterizedType
                && (((ParameterizedType) parameterizedType).getRawType() == List.class
                || ((ParameterizedType) parameterizedType).getRawType() == Set.class))) {

            paramSetting.setEditType(BundleSettingDto.EditType.SELECT.getValue());
            paramSetting.setIsMultiChoice(BundleSettingDto.MultiChoice.YES.getValue());

            // Collection settings are always multi-choice. Only a Boolean element type changes the
            // value type, and no options are generated for them.
            Class<?> componentType = ClassUtil.getComponentType(parameterizedType);
            paramSetting.setValueType(componentType == Boolean.class ? BundleSettingDto.ValueType.BOOLEAN.getValue() : BundleSettingDto.ValueType.ENUM.getValue());

        } else if (parameterizedType == Boolean.class) {

            // A plain Boolean becomes a single-choice select with a fixed true/false pair, built
            // the same way as in handleSelect.
            paramSetting.setEditType(BundleSettingDto.EditType.SELECT.getValue());
            paramSetting.setIsMultiChoice(BundleSettingDto.MultiChoice.NO.getValue());
            paramSetting.setValueType(BundleSettingDto.ValueType.BOOLEAN.getValue());

            BundleSettingDto.Option trueOption = new BundleSettingDto.Option();
            trueOption.setSettingCode(paramSetting.getCode());
            trueOption.setCode("true");
            trueOption.setName("true");
            trueOption.setValue("true");

            BundleSettingDto.Option falseOption = new BundleSettingDto.Option();
            falseOption.setSettingCode(paramSetting.getCode());
            falseOption.setCode("false");
            falseOption.setName("false");
            falseOption.setValue("false");

            paramSetting.setOptions(Arrays.asList(trueOption, falseOption));

            //输入类型
        } else {
            // The input branch accepts fewer types than handleInput: TimeSlotDto is not listed
            // here, so it throws on this path.
            paramSetting.setEditType(BundleSettingDto.EditType.INPUT.getValue());
            paramSetting.setIsMultiChoice(BundleSettingDto.MultiChoice.NO.getValue());

            int valueType;
            if (parameterizedType == Integer.class || parameterizedType == Long.class) {
                valueType = BundleSettingDto.ValueType.INTEGER.getValue();
            }else if (parameterizedType == BigDecimal.class || parameterizedType == Double.class || parameterizedType == Float.class) {
                valueType = BundleSettingDto.ValueType.DECIMAL.getValue();
            } else if (parameterizedType == Date.class) {
                valueType = BundleSettingDto.ValueType.DATE.getValue();
            }  else if (parameterizedType == String.class) {
                valueType = BundleSettingDto.ValueType.STRING.getValue();
            } else {
                throw new RuntimeException(paramClazz.getCanonicalName() + "编辑类型为输入时,值类型可以是Integer,BigDecimal,Date,String");
            }

            paramSetting.setValueType(valueType);
            paramSetting.setDefaultValue("");
            paramSetting.setValueScope("");
        }

        // Name falls back to the simple class name when description was absent, failed or blank.
        // Example: interface a.b.MaxCount with no description gets code a.b.MaxCount and name
        // MaxCount.
        if (!StringUtils.hasText(paramSetting.getName())) {
            paramSetting.setName(paramClazz.getSimpleName());
        }

        return paramSetting;

    }

    //转化自定义扩展接口
    private static BundleSettingDto.Setting convertExtPointFromAnnotation(Class<?> extPointClazz, CubeExt cubeExt) {

        // Extension points are always SELECT with value type SPI_EXT and a static option source.
        // Execution mechanism, abort policy and multi-choice come from the annotation, and no
        // options are attached.
        BundleSettingDto.Setting extPointSetting = new BundleSettingDto.Setting();
        extPointSetting.setCode(extPointClazz.getCanonicalName());
        extPointSetting.setViewVisible(BundleSettingDto.ViewVisible.YES.getValue());
        extPointSetting.setCapabilityCode(cubeExt.capabilityCode());
        extPointSetting.setName(cubeExt.name());
        extPointSetting.setDescr(cubeExt.descr());
        extPointSetting.setExecMechanism(cubeExt.execMechanism().getValue());
        extPointSetting.setAbortPolicy(cubeExt.abortPolicy().getValue());
        extPointSetting.setIsMultiChoice(cubeExt.multiChoice().getValue());
        extPointSetting.setEditType(BundleSettingDto.EditType.SELECT.getValue());
        extPointSetting.setValueType(BundleSettingDto.ValueType.SPI_EXT.getValue());
        extPointSetting.setOptionSourceType(CubeParam.OptionSourceType.STATIC.getValue());
        return extPointSetting;
    }

    //转换自定义扩展接口
    private static BundleSettingDto.Setting convertExtPointFromInterface(Class<?> extPointClazz) {

        // Defaults for unannotated extension points: SERIAL, BREAK and single choice. The simple
        // name becomes the display name and the canonical name serves as the description.
        BundleSettingDto.Setting extPointSetting = new BundleSettingDto.Setting();
        extPointSetting.setCode(extPointClazz.getCanonicalName());
        extPointSetting.setViewVisible(BundleSettingDto.ViewVisible.YES.getValue());
        extPointSetting.setCapabilityCode("");
        extPointSetting.setName(extPointClazz.getSimpleName());
        extPointSetting.setDescr(extPointClazz.getCanonicalName());
        extPointSetting.setExecMechanism(CubeExt.ExecMechanism.SERIAL.getValue());
        extPointSetting.setAbortPolicy(CubeExt.AbortPolicy.BREAK.getValue());
        extPointSetting.setIsMultiChoice(CubeExt.MultiChoice.NO.getValue());
        extPointSetting.setEditType(BundleSettingDto.EditType.SELECT.getValue());
        extPointSetting.setValueType(BundleSettingDto.ValueType.SPI_EXT.getValue());
        extPointSetting.setOptionSourceType(CubeParam.OptionSourceType.STATIC.getValue());
        return extPointSetting;
    }

    /**
     * Runs a default interface method's own body on the given proxy instance with no arguments.
     * Any failure yields null rather than an exception.
     */
    private static Object invokeDefaultMethod(Object proxy, Method method) {
        try {
            // java.class.version is the class-file version of the running JVM, for example 52.0 on
            // Java 8, so it parses cleanly as a float.
            float version = Float.parseFloat(System.getProperty("java.class.version"));
            Object o;
            // Java 8 and earlier: the private Lookup(Class) constructor is made accessible to get
            // a lookup with full privileges on the declaring interface, which unreflectSpecial
            // needs for a default method.
            if (version <= 52) {
                Constructor<MethodHandles.Lookup> constructor = MethodHandles.Lookup.class
                        .getDeclaredConstructor(Class.class);
                constructor.setAccessible(true);

                Class<?> clazz = method.getDeclaringClass();
                o = constructor.newInstance(clazz).in(clazz).unreflectSpecial(method, clazz).bindTo(proxy)
                        .invokeWithArguments();
            } else {
                // Newer runtimes: findSpecial uses the interface as both lookup target and special
                // caller. The method type holds only the return type, so this supports no-argument
                // methods such as description.
                o = MethodHandles.lookup().findSpecial(method.getDeclaringClass(), method.getName(),
                        MethodType.methodType(method.getReturnType()), method.getDeclaringClass()).bindTo(proxy)
                        .invokeWithArguments();
            }
            return o;
        } catch (Throwable e) {
            // Every Throwable, including errors raised inside the invoked method, is printed and
            // turned into a null result.
            e.printStackTrace();
            return null;
        }

    }


}
