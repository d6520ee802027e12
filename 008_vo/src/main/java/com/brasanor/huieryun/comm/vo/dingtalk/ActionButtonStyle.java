/*
 * Enumerates the two arrangements an action button group can take.
 */
package com.brasanor.huieryun.comm.vo.dingtalk;

public enum ActionButtonStyle {

    HORIZONTAL,//	按钮水平排列
    VERTICAL;//	按钮竖直排列

}
