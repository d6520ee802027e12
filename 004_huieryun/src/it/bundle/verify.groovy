import groovy.json.JsonSlurper

def json = { String module, String file, String dir = 'target' ->
    def f = new File(basedir, "$module/$dir/classes/META-INF/$file")
    assert f.isFile() : "missing $f"
    new JsonSlurper().parse(f)
}

// bundle-scan: each module gets the files of its kind
def api = json('demo-centerapi', 'bundle-api.json')
assert api.artifactId == 'demo-center' && api.centerName == 'Demo'
def paths = api.apiList[0].paths
assert paths.find { it.method == 'POST' && it.path == '/v1/demo/add' }.requestParams[0].properties[0].required == true
assert paths.find { it.method == 'GET' && it.path == '/v1/demo/{id}' }.responseParam.type == 'com.demo.api.dto.DemoReqDto'
assert json('demo-centerapi', 'bundle-dto.json').dtos[0].attributes[0].name == 'the name'

def eo = json('demo-centereo', 'bundle-eo.json').eos[0]
assert eo.name == 'demo' && eo.logicColumnName == 'dr'
assert eo.attributes.find { it.code == 'id' }.isPk == 1
assert eo.attributes.find { it.code == 'name' }.length == 64
assert json('demo-centereo', 'bundle-flow-doc.json').flowDocs[0].name == 'demo flow'

def settings = json('demo-centerconf', 'bundle-setting.json').settings
assert settings.find { it.code == 'com.demo.conf.DemoSwitch' }.options*.code == ['true', 'false']
assert settings.find { it.code == 'com.demo.conf.DemoExt' }.name == 'ext'

def base = json('demo-centerservice', 'bundle-base.json')
assert base.type == 'center' && base.name == 'demo center'

// the ${evt.code} placeholder comes from the service module's bundle-definition.yml
assert json('demo-centerevent', 'bundle-setting-domain-event.json').settings[0].code == 'demo.created'
assert json('demo-centerevent', 'bundle-dto-domain-event.json').dtos[0].code == 'com.demo.event.DemoCreatedEvent'

def options = json('demo-centerbiz', 'bundle-setting-option.json').options
assert options.find { it.settingCode == 'com.demo.conf.DemoExt' }.code == 'com.demo.biz.DemoExtImpl'
assert options.findAll { it.settingCode == 'demo.created' }*.code.sort() == ['com.demo.biz.DemoCreatedListener', 'com.demo.biz.DemoCreatedProcessor']
assert json('demo-centerbiz', 'bundle-r-option-setting.json').depdSettings[0].depdSettingCode == ['com.demo.conf.DemoSwitch']
assert json('demo-centerbiz', 'bundle-flow-node.json').flowNodes[0].code == 'com.demo.biz.DemoActions#approve'

// the single goals
assert json('demo-centerapi', 'bundle-api.json', 'target-single').apiList[0].paths*.path.contains('/v1/demo/add')
assert json('demo-centerapi', 'bundle-dto.json', 'target-single').dtos[0].code == 'com.demo.api.dto.DemoReqDto'
assert json('demo-centereo', 'bundle-eo.json', 'target-single').eos[0].code == 'com.demo.eo.DemoEo'
def ref = json('demo-centereo', 'bundle-eo-ref-table.json', 'target-single').refTableMap.demo.type_code
assert ref.sourceEntity == 'dict' && ref.sourceAttr == 'code' && ref.sourceDisplayAttr == 'label'
def err = json('demo-centereo', 'bundle-error-code.json', 'target-single')
assert err == [[moduleCode: 'demo-center', moduleName: 'demo-centereo', code: '10001', message: 'not found']]
assert !new File(basedir, 'demo-centereo/target-single/classes/META-INF/bundle-flow-doc.json').exists()
return true
