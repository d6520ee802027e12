package com.brasanor.huieryun.yira;

/**
 * 能力模型的参数， 自定义一个参数，可通过实现该接口指定参数的编码，如果不实现该接口，能力组件会将当前参数的全类名作为参数的编码（Code）
 * 对于声明在Cube类内部的参数建议使用编码分组(groupCode)能够对参数进行分组
 */
public interface ICubeParam<T> {
    /**
     * 参数的code
     *
     * @return param code
     */
    @Deprecated
    default String code(){ return getClass().getCanonicalName();}

    /***
     * @deprecated 不再建议使用。
     */
    @Deprecated
    default String groupCode(){return "";}

    /***
     * @deprecated 不再建议使用。
     */
    @Deprecated
    default String description(){return "";}

    /**
     * 获取参数值
     *
     * @return 参数的值
     */
    default T getValue(){return null;}

    /***
     * 根据业务编码获取参数值，即业务编码与参数的值相关联
     * @param bizCode 业务编码
     * @return T 参数的值
     */
    default T getValue(String bizCode){return null;}
}
