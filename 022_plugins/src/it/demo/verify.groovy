import groovy.json.JsonSlurper
import org.yaml.snakeyaml.Yaml

def load = { String path ->
    def f = new File(basedir, path)
    assert f.isFile() : "missing $f"
    new Yaml().load(f.getText('UTF-8'))
}

// the data object of do.yaml, written into the api module's xmeta/ by the service module's build; after run 2 it also
// merged the yaml of run 1 read back from there: each eo, api, method and attribute stays once
def item = load('demo-api/src/main/resources/xmeta/Item.yaml')
assert item.dataObjectCode == 'Item' && item.dataObjectName == '商品' && item.domain == 'item' && item.immutable == true
assert item.eos.size() == 1
def eo = item.eos[0]
assert eo.clazz == 'com.brasanor.demo.eo.ItemEo' && eo.table == 'it_item'
assert eo.attrs.collectEntries { [it.code, [it.column, it.columnType]] } == [code: ['item_code', 'VARCHAR(32)'], price: ['price', 'DECIMAL(38)']]

assert item.apis.size() == 1
def api = item.apis[0]
assert api.clazz == 'com.brasanor.demo.api.IItemApi' && api.path == '/v1/item' && api.groupName == '商品'
def methods = api.methods.collectEntries { [it.code, it] }
assert methods.keySet() == ['queryById', 'queryByName', 'add'] as Set
// RestResponse<T> is unwrapped to T; the std* entry of do.yaml names the standard operation
assert methods.queryById.respType == 'com.brasanor.demo.dto.ItemDto' && methods.queryById.stdOp == 'stdGet'
assert methods.queryById.httpMethod == 'GET' && methods.queryById.path == '/{id}' && methods.queryById.name == '按id查询'
assert methods.queryById.requestParams[0].subMap(['name', 'paramType', 'required']) == [name: 'id', paramType: 'PathVariable', required: true]
assert methods.queryByName.respType == 'java.util.List' && methods.queryByName.generics*.type == ['com.brasanor.demo.dto.ItemDto']
assert methods.add.requestParams[0].subMap(['name', 'paramType', 'type']) == [name: 'itemDto', paramType: 'RequestBody', type: 'com.brasanor.demo.dto.ItemDto']

assert item.apiDtos.size() == 1
assert item.apiDtos[0].clazz == 'com.brasanor.demo.dto.ItemDto' && item.apiDtos[0].remark == '商品'
assert item.apiDtos[0].attrs.collectEntries { [it.code, it.name] } == [code: '编码', name: '名称']

// the data object of the strong dependency base-api goes to the build output, per bundle and version
def unit = load('demo-service/target/classes/tmp/com.brasanor.demo_base/1.0/Unit.yaml')
assert unit.dataObjectName == '计量单位' && unit.eos[0].table == 'bs_unit' && unit.eos[0].attrs[0].column == 'unit_code'

// run 2 wrote the result file
def result = new JsonSlurper().parse(new File(basedir, 'demo-service/target/classes/do/result.json'))
assert result.selfPaths.size() == 1 && result.selfPaths[0].endsWith('demo-api/src/main/resources/xmeta/Item.yaml')
assert result.dependentPaths.size() == 1 && result.dependentPaths[0].endsWith('tmp/com.brasanor.demo_base/1.0/Unit.yaml')
assert result.doYamlCodes as Set == ['Item', 'Unit'] as Set
return true
