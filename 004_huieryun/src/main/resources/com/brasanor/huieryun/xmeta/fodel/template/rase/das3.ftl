<#-- EO的数据访问服务；das.ftl包含本模板并设置dasPackage、mapperPackage -->
<#assign mapperPkg = mapperPackage!(basePackage + ".dao.mapper")>
package ${dasPackage!(basePackage + ".dao.das")};

import java.io.Serializable;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
import ${mapperPkg}.${entityName}Mapper;
import ${clazz};

/**
 * ${remark!entityName} 数据访问
 */
@RaseObject(type = RaseObjectType.DAS)
@Repository
public class ${entityName}Das {

    @Resource
    private ${entityName}Mapper mapper;

    public ${typeName} selectById(Serializable id) {
        return mapper.selectById(id);
    }

    public int insert(${typeName} eo) {
        return mapper.insert(eo);
    }

    public int updateById(${typeName} eo) {
        return mapper.updateById(eo);
    }

    public int deleteById(Serializable id) {
        return mapper.deleteById(id);
    }
}
