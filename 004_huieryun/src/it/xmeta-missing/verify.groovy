assert new File(basedir, 'build.log').text.contains('xmetaInfo 没有加载到基础定义 com.demo.api.dto.MissingDto')
return true
