// Build step run by gmavenplus at generate-sources (see pom.xml): Maven puts no AAR on a class path and has no aapt.
// 1. unpacks every resolved AAR into target/aars and makes its classes.jar the artifact's file, on every class path;
// 2. runs Debian's aapt once over the app's and the AARs' resources: R classes and target/resources.ap_;
// 3. writes Robolectric's test_config.properties;
// 4. rewrites the Kotlin Android Extensions compiler plugin for the unshaded compiler that kotlin-maven-plugin runs.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

// 1. AARs
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = props['module.packages'].split(':') as List
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def manifest = new File(dir, 'AndroidManifest.xml')
    packages << (manifest.text =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    a.artifactHandler = jarHandler
    a.file = new File(dir, 'classes.jar')
}

// 2. aapt
def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', "$base/src/main/assets", '-I', props['framework.res'], '-J', rDir.path,
        '-F', "$target/resources.ap_", '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")

// 3. Robolectric's configuration
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=${props['manifest.package']}
"""

// 4. The published plugin refers to the shaded compiler's classes and refuses to run from Kotlin 1.8 on
def kae = new File(props['kae.jar'])
if (!kae.exists()) {
    def registrar = 'org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar'
    def url = getClass().classLoader.getResource(registrar + '.class').toString()
    def source = new File(new URI(url.substring(4, url.indexOf('!'))))
    def shaded = 'org/jetbrains/kotlin/com/intellij/'
    def remapper = new Remapper() {
        String map(String name) { name.startsWith(shaded) ? name.substring('org/jetbrains/kotlin/'.length()) : name }
    }
    kae.parentFile.mkdirs()
    new ZipOutputStream(new FileOutputStream(kae)).withCloseable { out ->
        new ZipFile(source).withCloseable { z ->
            z.entries().each { ZipEntry e ->
                byte[] bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def writer = new ClassWriter(0)
                    def visitor = new ClassRemapper(writer, remapper)
                    if (e.name == registrar + '$Companion.class') {
                        visitor = new ClassRemapper(visitor, new Remapper() {
                            String mapFieldName(String owner, String name, String descriptor) {
                                owner.endsWith('CompilerMessageSeverity') && name == 'ERROR' ? 'WARNING' : name
                            }
                        })
                    }
                    new ClassReader(bytes).accept(visitor, 0)
                    bytes = writer.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }
}
