def src = { String module, String clazz -> new File(basedir, "$module/src/main/java/${clazz.replace('.', '/')}.java") }

// 3.x rules (run from demoservice): EO -> demoeo, DTO and API -> demoapi, mapper/DAS -> demodao, API impl and service -> demobiz, REST -> demoservice
def eo = src('demoeo', 'com.demo.eo.DemoEo').text
assert eo.contains('@RaseObject(type = RaseObjectType.EO)') && eo.contains('@Table(name = "demo")')
assert eo.contains('public class DemoEo extends com.demo.eo.BaseEntity {')
assert eo.contains('@Column(name = "demo_name")')
def ext = new File(basedir, 'demoeo/src/main/java/com/demo/eo/ext').listFiles()
assert ext.length == 1 && ext[0].name ==~ /NoteEoExtDef\d+\.java/ && ext[0].text.contains('private String note;')
assert src('demoapi', 'com.demo.api.dto.DemoDto').text.contains('public class DemoDto extends com.brasanor.vo.BaseVo {')
def api = src('demoapi', 'com.demo.api.IDemoApi').text
assert api.contains('@RequestMapping("/v1/demo")')
assert api.contains('Long add(@RequestBody DemoDto dto);')
assert api.contains('List<DemoDto> queryByName(@RequestParam(name = "name", required = false) String name);')
assert api.contains('void remove(@PathVariable("id") Long id);')
assert src('demodao', 'com.demo.dao.mapper.DemoMapper').text.contains('public interface DemoMapper extends BaseMapper<DemoEo> {')
assert src('demodao', 'com.demo.dao.das.DemoDas').text.contains('return mapper.selectById(id);')
assert src('demobiz', 'com.demo.biz.apiimpl.DemoApiImpl').text.contains('return demoService.add(dto);')
assert src('demobiz', 'com.demo.biz.service.IDemoService').text.contains('void remove(Long id);')
assert src('demobiz', 'com.demo.biz.service.impl.DemoServiceImpl').text.contains('public List<DemoDto> queryByName(String name) {')
assert src('demoservice', 'com.demo.svr.rest.DemoRest').text.contains('public class DemoRest implements IDemoApi {')

// 5.x rules (run from demoboot): mapper, DAS, API impl, DSL and REST -> demobiz
['com.demo.biz.mapper.DemoMapper', 'com.demo.biz.das.DemoDas', 'com.demo.apiimpl.DemoApiImpl', 'com.demo.biz.dsl.DemoDsl', 'com.demo.rest.DemoRest'].each {
    assert src('demobiz', it).text.contains('@RaseObject(type = RaseObjectType.')
}

// the last invocation compiled everything that was generated
['demoeo/target/classes/com/demo/eo/DemoEo.class', 'demodao/target/classes/com/demo/dao/das/DemoDas.class',
 'demobiz/target/classes/com/demo/biz/dsl/DemoDsl.class', 'demoservice/target/classes/com/demo/svr/rest/DemoRest.class'].each {
    assert new File(basedir, it).isFile() : it
}
return true
