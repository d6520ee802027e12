/*
 * Describes one held lock as a key plus an acquirer string. The key is made from a table name and
 * primary key, and the acquirer is the local IP joined to a timestamp. Instances are read from and
 * written to JSON through JacksonUtil.
 */
package com.brasanor.huieryun.lock.api;

import com.brasanor.net.LocalIpAddress;
import com.brasanor.util.JacksonUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 锁
 */
public class Mutex implements Serializable {

  private static final long serialVersionUID = 6653820179174821945L;

  /**
   * SimpleDateFormat keeps mutable state and this one instance is shared by every Mutex, so
   * callers format under its monitor.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  private String lockKey;
  private String lockAcquirer;
  private Long lockTtl;

  /**
   * Gives parseMutex a no-argument constructor for building instances from JSON.
   */
  protected Mutex() {
  }

  public Mutex(String lockKey) {
    this.lockKey = lockKey;
    String acquiredAt;
    synchronized (sdf) {
      acquiredAt = sdf.format(Calendar.getInstance().getTime());
    }
    // For example, this yields the local IP, then "#", then a time such as
    // 2024-01-01T12:00:00.000+0800.
    this.lockAcquirer = getLocalIP() + "#" + acquiredAt;
  }

  public Mutex(String lockKey, String lockAcquirer) {
    this.lockKey = lockKey;
    this.lockAcquirer = lockAcquirer;
  }

  public static Mutex parseMutex(String jsonStr) {
    return JacksonUtil.readValue(jsonStr, Mutex.class);
  }

  public static String buildLockKey(String tableName, String primaryKey) {
    // For example, table "order" and key "42" give "_dtlocks/order#42".
    return "_dtlocks/" + tableName + "#" + primaryKey;
  }

  private String getLocalIP() {
    return LocalIpAddress.resolveLocalIp();
  }

  public String getLockKey() {
    return lockKey;
  }

  public String getLockAcquirer() {
    return lockAcquirer;
  }

  public Long getLockTtl() {
    return lockTtl;
  }

  @Override
  public String toString() {
    return JacksonUtil.toJson(this);
  }

}
