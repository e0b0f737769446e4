// Run by gmavenplus at generate-sources: unpacks every AAR dependency onto the class path,
// then runs Debian's aapt once to make R and the resource apk that Robolectric reads.
def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def unpacked = new File(target, 'aars')
def resDirs = []

def unzip(File zip, File dest) {
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.isDirectory() || e.name.startsWith('META-INF/')) {
                return
            }
            def f = new File(dest, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(unpacked, a.groupId + '-' + a.artifactId)
    if (!dir.exists()) {
        unzip(a.file, dir)
    }
    def into = a.scope == 'test' ? testClasses : classes
    into.mkdirs()
    def jars = []
    if (new File(dir, 'classes.jar').exists()) {
        jars << new File(dir, 'classes.jar')
    }
    def libs = new File(dir, 'libs')
    if (libs.isDirectory()) {
        libs.eachFileMatch(~/.*\.jar/) { jars << it }
    }
    jars.each { unzip(it, into) }
    def res = new File(dir, 'res')
    if (a.scope != 'test' && res.isDirectory() && res.list().length > 0) {
        resDirs << res
    }
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-J', rDir.path,
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'],
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd << '-S'; cmd << it.path }
cmd += ['-A', new File(base, 'src/main/assets').path,
        '--extra-packages', ['com.lordavia.ad.service.facebookad', 'com.facebook.ads',
                             'android.support.v7.appcompat', 'android.support.coordinatorlayout',
                             'android.support.v7.recyclerview', 'android.support.compat',
                             'android.support.mediacompat', 'com.facebook.shimmer'].join(':'),
        '-F', apk.path]
def proc = cmd.execute()
def out = new StringBuffer()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) {
    throw new IllegalStateException('aapt failed:\n' + out)
}

// Robolectric's binary resources without Gradle: the merged manifest, the apk and the package.
def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = 'android_merged_manifest=' + new File(base, 'src/main/AndroidManifest.xml').absolutePath + '\n' +
        'android_resource_apk=' + apk.absolutePath + '\n' +
        'android_custom_package=com.lordavia.bass\n'
