def file = { String path -> new File(basedir, path) }
def dto = 'src/main/yx_gen/com/brasanor/demo/dto/ItemDto.java'

// gen-extension-java + rm-extension-java: the extended copy of ItemDto holds its own fields, the extension's and its inner class,
// was compiled from src/main/java and then moved to src/main/yx_gen
def app = file("demo-app/$dto").text
assert app.contains('private String color = "red";')
assert app.contains('private java.lang.Long id;') && app.contains('public com.brasanor.demo.dto.ItemDto setName(java.lang.String name)')
assert app.contains('@com.brasanor.demo.dto.Label(value = "名称", order = 2)')
assert app.contains('public static class Sku {') && app.contains('public static ItemDto newInstance()')
// defaults of a BigDecimal, an enum and an array field are written as valid, exact Java
assert app.contains('price = new java.math.BigDecimal("0.1");') && app.contains('unit = java.util.concurrent.TimeUnit.SECONDS;')
assert app.contains('tags = new java.lang.String[]{"a", "b"};')
assert !file('demo-app/src/main/java/com/brasanor').exists()
assert file('demo-app/src/main/java/com/demo/ext/ItemDtoExt.java').isFile()

// an artifactId ending with api gets the copy straight in yx_gen; its result lists nothing of the module built before
def api = file("demo-ext-api/$dto").text
assert api.contains('private Integer weight;') && !api.contains('color')
assert file('demo-ext-api/target/classes/META-INF/generation/result.json').text == '{"deleteJavaFilePaths":[]}'
// an extension whose original is in no dependency jar is reported
assert file('build.log').text.contains('[ERROR] 原始类加载失败:com.demo.own.Own')

// api-class-migration from the command line after clean: the bundle-demo-api classes are in demo-app's output
assert file('demo-app/target/classes/com/brasanor/demo/api/IItemApi.class').isFile()
assert file('demo-app/target/classes/com/brasanor/demo/dto/ItemDto$Sku.class').isFile()
return true
