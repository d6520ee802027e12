/*
 * Gives MyBatis-Plus each new id from IdGenrator.getDistributedId(), whatever entity is passed in.
 */
package com.brasanor.huieryun.dao.mybatis.support.mybatis;

import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;
import com.brasanor.util.IdGenrator;

public class MyIdentifierGenerator implements IdentifierGenerator{
    @Override
    public Number nextId(Object entity) {
        return IdGenrator.getDistributedId();
    }
}
