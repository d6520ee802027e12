package com.brasanor.enums;

/**
 * 〈排序方向〉<br>
 */
public enum SortOrder {
    ASC, DESC
}
