/*
 * Lists lock back-end deployment modes, each carrying a lowercase name that getWorkModelByName
 * matches.
 */
package com.brasanor.huieryun.lock.enums;

public enum WorkModel {
  /**
   * 单点模式
   */
  SINGLE("single"),
  /**
   * 集群模式
   */
  CLUSTER("cluster"),
  /**
   * 哨兵模式
   */
  SENTINE("sentine"),
  /**
   * 主从模式
   */
  MASTERSLAVE("master-slave"),
  /**
   * 多副本模式
   */
  REPLICATED("replicated");

  private String name;

  WorkModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static WorkModel getWorkModelByName(String name) {
    for (WorkModel workModel : values()) {
      // Matching uses the name field, so "Master-Slave" finds MASTERSLAVE but "MASTERSLAVE" does
      // not.
      if (name.equalsIgnoreCase(workModel.name)) {
        return workModel;
      }
    }
    // Any unmatched name gives null.
    return null;
  }
}
