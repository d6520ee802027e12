<#-- 实体的查询入口，基于数据访问服务 -->
package ${basePackage}.biz.dsl;

import java.io.Serializable;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
import ${basePackage}.biz.das.${entityName}Das;
import ${eoClazz};

/**
 * ${eoRemark!entityName} 查询
 */
@RaseObject(type = RaseObjectType.DSL)
@Component
public class ${entityName}Dsl {

    @Resource
    private ${entityName}Das das;

    public ${eoName} getById(Serializable id) {
        return das.selectById(id);
    }
}
