/*
 * Scheduler-wide settings passed by SchedulerServiceFactory to the chosen provider's init: the
 * type that selects the provider, a worker thread count, cloud scheduler credentials and
 * identifiers, a namespace, JDBC connection settings and a server list. The factory itself reads
 * only schedulerType; which other fields matter is left to the provider. Unlike JobRegistryVo it
 * is not Serializable.
 */
package com.brasanor.huieryun.scheduler.vo;

public class SchedulerRegistryVo
{
    /**
     * 调度器类型
     * 可选的类型为：quartz、elastic_job、schedulerx
     */
    private String schedulerType;

    /**
     * 调度的工作线程数量
     */
    private Integer threadCount = 3;

    /**
     * 阿里云 AccessKey ID
     */
    private String scxAccessKeyId;

    /**
     * 阿里云 AccessKey secret
     */
    private String scxAccessKeySecret;

    /**
     * 阿里云 groupId
     */
    private String scxGroupId;

    /**
     * 阿里云地域名称，比如：cn-beijing
     */
    private String scxRegionName;

    /**
     * 命名空间
     */
    private String namespace;

    /**
     * 数据库连接池驱动
     */
    private String dbDriver = "com.mysql.jdbc.Driver";

    /**
     * 数据库连接池url
     */
    private String dbUrl = "jdbc:mysql://localhost:3306/job_scheduler?useUnicode=true&characterEncoding=utf-8&useSSL=false";

    /**
     * 数据库连接池用户
     */
    private String dbUser = "root";

    /**
     * 数据库连接池密码
     */
    private String dbPassword = "123456";

    /**
     * 服务IP地址和端口号列表
     * (多个IP间使用逗号分隔)
     */
    private String ejServerLists;

    public String getSchedulerType()
    {
        // Has no default, so it stays null until set, and the factory fails on null.
        return schedulerType;
    }

    public Integer getThreadCount()
    {
        return threadCount;
    }

    public String getScxAccessKeyId()
    {
        return scxAccessKeyId;
    }

    public String getScxAccessKeySecret()
    {
        return scxAccessKeySecret;
    }

    public String getScxGroupId()
    {
        return scxGroupId;
    }

    public String getScxRegionName()
    {
        return scxRegionName;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getDbDriver()
    {
        return dbDriver;
    }

    public String getDbUrl()
    {
        return dbUrl;
    }

    public String getDbUser()
    {
        return dbUser;
    }

    public String getDbPassword()
    {
        return dbPassword;
    }

    public String getEjServerLists()
    {
        return ejServerLists;
    }

    public void setSchedulerType(final String schedulerType)
    {
        // Must match one of the three ISchedulerService type constants ignoring case, e.g.
        // "quartz"; any other value makes the factory throw IllegalArgumentException.
        this.schedulerType = schedulerType;
    }

    public void setThreadCount(final Integer threadCount)
    {
        // Replaces the default of 3 without range checks; null is possible because the field is
        // boxed.
        this.threadCount = threadCount;
    }

    public void setScxAccessKeyId(final String scxAccessKeyId)
    {
        // No default; stays null until set.
        this.scxAccessKeyId = scxAccessKeyId;
    }

    public void setScxAccessKeySecret(final String scxAccessKeySecret)
    {
        // No default; stays null until set, and the getter returns it as plain text.
        this.scxAccessKeySecret = scxAccessKeySecret;
    }

    public void setScxGroupId(final String scxGroupId)
    {
        this.scxGroupId = scxGroupId;
    }

    public void setScxRegionName(final String scxRegionName)
    {
        this.scxRegionName = scxRegionName;
    }

    public void setNamespace(final String namespace)
    {
        this.namespace = namespace;
    }

    public void setDbDriver(final String dbDriver)
    {
        // Replaces the preset JDBC driver class name; the class is not loaded or checked here.
        this.dbDriver = dbDriver;
    }

    public void setDbUrl(final String dbUrl)
    {
        // Replaces the preset local JDBC URL; the getter returns that preset until this is called.
        this.dbUrl = dbUrl;
    }

    public void setDbUser(final String dbUser)
    {
        // Replaces the preset user name.
        this.dbUser = dbUser;
    }

    public void setDbPassword(final String dbPassword)
    {
        // Replaces the preset password.
        this.dbPassword = dbPassword;
    }

    public void setEjServerLists(final String ejServerLists)
    {
        // Kept as one comma-separated string; splitting it is left to whoever reads it.
        this.ejServerLists = ejServerLists;
    }
}
