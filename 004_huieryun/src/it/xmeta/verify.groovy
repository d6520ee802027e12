def file = { String path -> new File(basedir, path) }
def gen = { String module, String clazz -> file("$module/src/main/xmeta_gen/${clazz.replace('.', '/')}.java") }

// gen-meta-java: the api module gets the DTO, the biz module the EO (the yaml lives in demoapi)
def dto = gen('demoapi', 'com.demo.api.dto.DemoDto').text
assert dto.contains('public class DemoDto extends BaseVo {')
assert dto.contains('import com.brasanor.vo.BaseVo;') && dto.contains('import java.util.Date;')
assert dto.contains('@XmetaAttr(desc = "name", ref = "com.demo.eo.DemoEo", refAttr = "name")')
assert dto.contains('private Date createTime;') && dto.contains('private String remark;')
assert dto.contains('public DemoDto setName(String name) {')
def eo = gen('demobiz', 'com.demo.eo.DemoEo').text
assert eo.contains('@Table(name = "demo")') && eo.contains('public class DemoEo extends BaseEntity {')
assert eo.contains('@Column(name = "demo_name")\n    private String name;')
assert eo.contains('@Column(name = "createTime")\n    private Date createTime;')
assert !gen('demobiz', 'com.demo.api.dto.DemoDto').exists()
assert file('demobiz/target/xmeta_gen_summary.yaml').text.contains('com.demo.eo.DemoEo')

// clean-meta-gen emptied xmeta_gen before the last generation
assert !gen('demobiz', 'com.demo.Stale').exists()

// mvout-meta-type: the generated types were compiled, then their classes removed
assert file('demobiz/target/classes/com/demo/BaseEntity.class').exists()
assert !file('demobiz/target/classes/com/demo/eo/DemoEo.class').exists()
assert !file('demoapi/target/classes/com/demo/api/dto/DemoDto.class').exists()
def log = file('build.log').text
assert log.contains('xmetaInfo deleted class com/demo/eo/DemoEo.class')
assert log.contains('xmetaInfo deleted class com/demo/api/dto/DemoDto.class')
return true
