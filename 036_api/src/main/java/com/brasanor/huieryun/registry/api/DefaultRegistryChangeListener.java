/*
 * Binds registry keys to fields of registered objects: a declared field annotated with JPA @Column
 * takes its registry key from the column name. watch subscribes this listener to each such key in
 * the service's default group and, when built with true, also copies the current value into the
 * field. onUpdate later writes changed values into every field whose column name matches. Objects
 * must be added with addRegistryObject before watch, since watch scans the list only as it is
 * then.
 */
package com.brasanor.huieryun.registry.api;

import com.brasanor.util.JacksonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRegistryChangeListener implements RegistryChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(DefaultRegistryChangeListener.class);

    /**
     * Objects whose annotated fields receive values; shared by watch and onUpdate.
     */
    private List<Object> listRegistryObj = new ArrayList<>();
    /**
     * When true, watch also loads each key's current value at once; the no-argument constructor
     * leaves it false.
     */
    private boolean bool = false;

    public void addRegistryObject(Object registryObj) {
		listRegistryObj.add(registryObj);
	}

    public DefaultRegistryChangeListener() {
        bool = false;
    }

    public DefaultRegistryChangeListener(boolean bool){
        this.bool = bool;
    }

    public void watch(IRegistryService registryService){


        for (Object obj : listRegistryObj){
            // getDeclaredFields covers only the object's own class, so annotated fields inherited
            // from a superclass are not bound.
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Column.class)) {
                    Column column = field.getAnnotation(Column.class);
                    String key = column.name();
                    // Subscribes in the service's default group; through
                    // AbstractRegistryService.watch, a key already held by another listener keeps
                    // that one.
                    registryService.watch(key,this);

                    if(bool){
                        try {
                            String value = registryService.get(key);
                            if(value==null){
                                // No stored value leaves the field as it is and moves on to the
                                // next field.
                                continue;
                            }
                            // toString gives names like int or class java.lang.Integer, so each
                            // endsWith test below matches both the primitive and its wrapper.
                            String type = field.getType().toString();
                            logger.info("===>>>属性类型 type:{}",type);
                            field.setAccessible(true);
                            if(type.endsWith("String")){
                                field.set(obj,value);
                            }else if(type.endsWith("int")||type.endsWith("Integer")){
                                field.set(obj,new Integer(value));
                            }else if(type.endsWith("long")||type.endsWith("Long")){
                                field.set(obj,Long.valueOf(value));
                            }else if(type.endsWith("boolean")||type.endsWith("Boolean")){
                                // Boolean parsing yields true only for true in any letter case;
                                // any other text sets false.
                                field.set(obj,new Boolean(value));
                            }else if(type.endsWith("double")||type.endsWith("Double")){
                                field.set(obj,Double.valueOf(value));
                            }else{

                                // Any other type, such as char or float, is parsed from the stored
                                // text as JSON.
                                field.set(obj, JacksonUtil.readValue(value,field.getType()));
                            }
                            logger.info("配置中心初始化属性值===>>>fieldName:{} , value:{}",field.getName(),value);
                        }catch (Exception e){
                            // A conversion failure, e.g. abc for an int field, is logged at debug
                            // level only and leaves the field unchanged.
                            logger.debug(e.getMessage(),e);
                        }
                    }
                }
            }
        }

    }

	@Override
	public void onDelete(String group, String key) {

    }

	@Override
	public void onUpdate(String group, String key, String value) {

        for (Object obj : listRegistryObj){
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Column.class)) {
                    Column column = field.getAnnotation(Column.class);

                    if(column.name().equals(key)){

                        // Same type-name conversion as in watch.
                        String type = field.getType().toString();
                        logger.info("===>>>属性类型 type:{}",type);
                        try {
                            field.setAccessible(true);
                            if(type.endsWith("String")){
                                field.set(obj,value);
                            }else if(type.endsWith("int")||type.endsWith("Integer")){
                                field.set(obj,new Integer(value));
                            }else if(type.endsWith("long")||type.endsWith("Long")){
                                field.set(obj,Long.valueOf(value));
                            }else if(type.endsWith("boolean")||type.endsWith("Boolean")){
                                field.set(obj,new Boolean(value));
                            }else if(type.endsWith("double")||type.endsWith("Double")){
                                field.set(obj,Double.valueOf(value));
                            }else{

                                field.set(obj, JacksonUtil.readValue(value,field.getType()));
                            }
                            logger.info("配置中心修改了配置，重新设值===>>>fieldName:{} , value:{}",field.getName(),value);
                        }catch (Exception e){
                            logger.debug(e.getMessage(),e);
                        }
                        continue;
                    }
                }
            }
        }

	}

}
