<#-- EO的Mapper；mapper.ftl包含本模板并设置mapperPackage -->
package ${mapperPackage!(basePackage + ".dao.mapper")};

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
import ${clazz};

/**
 * ${remark!entityName} Mapper
 */
@RaseObject(type = RaseObjectType.MAPPER)
public interface ${entityName}Mapper extends BaseMapper<${typeName}> {
}
