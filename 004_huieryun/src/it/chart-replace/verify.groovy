import org.yaml.snakeyaml.Yaml

def chart = new Yaml().load(new File(basedir, 'charts/demo/Chart.yaml').text)
assert chart.appVersion == '2.3.0'
assert chart.version ==~ /\d{4}\.\d{1,2}\.\d{1,2}-\d{6}-2\.3\.0/
def install = new Yaml().load(new File(basedir, 'charts/demo/yxinstall/install.yaml').text)
assert install.version == '2.3.0'
assert install.bundles.collectEntries { [it.name, it.version] } == ['com.demo_stock': '1.0.0', 'com.demo_order': '1.2.0']
return true
