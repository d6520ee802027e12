/*
 * Runtime type-level annotation that defines one parameter of a capability: the owning capability
 * code, its name and description, where its selectable options come from, a static option list and
 * an optional table. The nested Option, Tabular, Header, Row and ColumnValue annotations are
 * written as member values, so one @CubeParam holds the whole definition. Inside a table,
 * ColumnValue.key ties a cell to the Header whose code matches. The enums map constants to integer
 * codes and offer equals(Integer) for comparing against a stored code.
 */
package com.brasanor.huieryun.yira.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 能力模型中的参数，声明在Cube实现之上，代表着一个参数
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CubeParam {
    /**
     * 参数所属能力的编码
     */
    String capabilityCode();

    /**
     * 参数的名称
     */
    String name();

    /**
     * 参数的描述
     */
    String descr();

    /**
     * 参数可选项的获取方式，静态选项、从字典中获取的可选项、从bundle中获取的选项
     */
    OptionSourceType optionSourceType() default OptionSourceType.STATIC;

    /**
     * 参数的可选项
     */
    Option[] options() default {};

    /**
     * 用于设置表格信息
     */
    Tabular tabular() default @Tabular(headers = {});

    /**
     * 参数的可选值来源
     */
    enum OptionSourceType{
        /**
         * Codes start at 1: STATIC is 1, DYNAMIC_FROM_DICT is 2 and DYNAMIC_FROM_BUNDLE is 3;
         * STATIC is the default in optionSourceType().
         */
        STATIC(1), // 静态的选项
        DYNAMIC_FROM_DICT(2), //来自字典中
        DYNAMIC_FROM_BUNDLE(3);//动态从bundle中读取选项

        /**
         * The value is boxed from the constructor's int, so it is never null and the equals call
         * below cannot throw.
         */
        private Integer value;
        OptionSourceType(int value){
            this.value = value;
        }

        public Integer getValue(){
            return this.value;
        }

        /**
         * This is an overload taking Integer, not an override of Object.equals. STATIC.equals(1)
         * is true, STATIC.equals(2) is false, and a null argument is false because
         * Integer.equals(null) returns false.
         */
        public boolean equals(Integer value){
            return this.value.equals(value);
        }
    }

    // This has no Retention of its own, but as a member value of CubeParam it is still readable at
    // runtime through options().
    @interface Option{
        /**
         * 选项的编码
         */
        String code() ;

        /**
         * 选项的名称
         */
        String name() ;

        /**
         * 选项的值
         */
        String value();

        /**
         * 选项的描述
         */
        String descr() default "";

        /**
         * 是否为默认选项
         */
        boolean isDefault() default false;
    }

    /**
     * 设置表格信息，声明为表格表头信息并包含一行或多行数据
     */
    @interface Tabular{
        /**
         * 表头列表
         */
        Header[] headers();

        /**
         * 行数据列表
         */
        Row[] rows() default {};

        /**
         * 值是否通过选择列选中
         */
        boolean choice() default false;

        /**
         * 设置表格一行的表头信息
         */
        @interface Header{
            /**
             * 列的编码
             */
            String code();

            /**
             * 列的名称
             */
            String name();

            /**
             * 列的描述信息
             */
            String remark() default "";
        }

        /**
         * 设置表格一行的数据
         */
        @interface Row{
            /**
             * 一行数据的设置
             */
            ColumnValue[] columnValues();
        }

        /**
         * 设置每一列的数据
         */
        @interface ColumnValue{
            /**
             * 列表头编码，对应的是@Header.code()
             */
            String key();

            /**
             * 列表头值
             */
            String value();
        }
    }

    /**
     * 指定参数值的编辑方式，是输入输出框还是下拉单选框
     */
    enum SettingEditType{
        /**
         * Codes are INPUT 1 and SELECT 2.
         */
        INPUT(1),
        SELECT(2);

        private int value;

        SettingEditType(int value) {
            this.value = value;
        }


        public int getValue(){
            return this.value;
        }

        /**
         * This returns true only for a non-null Integer equal to the code. For example,
         * SELECT.equals(2) is true, while INPUT.equals(2) and INPUT.equals(null) are false.
         */
        public boolean equals(Integer value){
            if(value != null && value.equals(this.value)){
                return true;
            }
            return false;
        }
    }
}
