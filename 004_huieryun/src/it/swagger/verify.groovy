import javassist.ClassPool
import javassist.bytecode.AnnotationsAttribute

def pool = new ClassPool(true)
pool.insertClassPath(new File(basedir, 'target/classes').path)
def cls = pool.get('com.demo.dto.DemoDto')
def attr = (AnnotationsAttribute) cls.classFile.getAttribute(AnnotationsAttribute.visibleTag)
def model = attr.getAnnotation('io.swagger.annotations.ApiModel')
assert model.getMemberValue('value').value == 'Demo dto'
assert model.getMemberValue('description').value.contains('more text')
// the annotations already on the class stay
assert attr.getAnnotation('com.brasanor.huieryun.meta.annotation.XmetaObject') != null
def field = { String name -> (AnnotationsAttribute) cls.getField(name).fieldInfo.getAttribute(AnnotationsAttribute.visibleTag) }
assert field('name').getAnnotation('io.swagger.annotations.ApiModelProperty').getMemberValue('value').value == 'the name'
assert field('code').getAnnotation('io.swagger.annotations.ApiModelProperty').getMemberValue('value').value == 'kept as written'
assert pool.get('com.demo.dto.PlainDto').classFile.getAttribute(AnnotationsAttribute.visibleTag) == null
return true
