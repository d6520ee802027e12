def log = new File(basedir, 'build.log').text
assert log.contains('"this.parentArtifactId" is null')
return true
