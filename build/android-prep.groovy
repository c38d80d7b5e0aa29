// Run by gmavenplus-plugin in generate-sources (after Maven resolved every dependency, AARs included).
// 1. unpacks each resolved AAR, 2. puts its classes.jar (and libs/*.jar) on Maven's class paths,
// 3. runs Debian's aapt over src/main/res + every AAR's res/ to make R.java and a resources apk,
// 4. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def prop = { String k, String d -> project.properties.getProperty(k, d) }
def base = project.basedir
def out = new File(project.build.directory, 'aar')
def genDir = new File(project.build.directory, 'generated-sources/aapt')
def testOut = new File(project.build.testOutputDirectory)
def manifest = new File(base, prop('android.manifest', 'src/main/AndroidManifest.xml'))
def resDir = new File(base, prop('android.res', 'src/main/res'))
def assetsDir = new File(base, prop('android.assets', 'src/main/assets'))
def frameworkRes = new File(prop('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk'))
def aapt = prop('android.aapt', 'aapt')
if (!frameworkRes.isFile()) throw new IllegalStateException("${frameworkRes} missing: apt-get install aapt android-framework-res")

// The stand-in for the open-measurement library (IAB OM SDK), outside code that no registry serves.
project.addCompileSourceRoot(new File(base, 'stubs/omsdk/src/main/java').path)

def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def text = p.inputStream.getText('UTF-8'); int rc = p.waitFor()
    [rc, text]
}

// Attributes the (API 29) framework-res.apk knows; newer android:X used in AAR styleables get renamed.
def (dumpRc, dump) = run([aapt, 'dump', 'resources', frameworkRes.path])
def fwAttrs = ((dump =~ /android:attr\/([A-Za-z0-9_]+)/).collect { it[1] }) as Set
if (fwAttrs.isEmpty()) throw new IllegalStateException("aapt dump of ${frameworkRes} gave no attrs: ${dump.take(500)}")

// aapt (v1) cannot read a few things aapt2-era AARs contain: fix them while unpacking.
def fixValuesXml = { String s ->
    s = s.replaceAll(/<id\s+name=/, '<item type="id" name=')                         // <id name=".."/>
    s = s.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"') // re-typed android attrs
    s = s.replaceAll(/<declare-styleable[\s\S]*?<\/declare-styleable>/) { String block ->  // duplicate attrs in one styleable
        def seen = [] as Set
        block.readLines().findAll { line ->
            def m = line =~ /<attr\s+name="([^"]+)"/
            !m.find() || seen.add(m.group(1))
        }.join('\n')
    }
    s.replaceAll(/<attr\s+name="android:([A-Za-z0-9_]+)"\s*\/>/) { all, String n ->     // attrs newer than API 29
        fwAttrs.contains(n) ? all : "<attr name=\"android_${n}\" format=\"float|integer|boolean|color|dimension|fraction|string|reference\"/>"
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'; jarHandler.language = 'java'; jarHandler.addedToClasspath = true

def resDirs = [], packages = [] as LinkedHashSet, extra = []
def all = new LinkedHashSet(project.artifacts)
all.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def dir = new File(out, "${a.groupId}__${a.artifactId}-${a.baseVersion}")
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(a.file).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.directory) return
            def f = new File(dir, e.name); f.parentFile.mkdirs()
            if (e.name ==~ /res\/values[^\/]*\/[^\/]+\.xml/) f.setText(fixValuesXml(zip.getInputStream(e).getText('UTF-8')), 'UTF-8')
            else f.withOutputStream { os -> os << zip.getInputStream(e) }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) { // an AAR with no code: give Maven an empty jar to keep it on the path
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).withCloseable { it.putNextEntry(new java.util.zip.ZipEntry('META-INF/')); it.closeEntry() }
    }
    a.file = classes
    a.artifactHandler = jarHandler
    (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []).sort().each { lib ->
        def x = new DefaultArtifact(a.groupId, a.artifactId, a.versionRange, a.scope, 'jar', 'aarlib-' + lib.name - '.jar', jarHandler)
        x.file = lib; x.resolved = true
        extra << x
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def pm = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
    if (pm.find()) packages << pm.group(1)
}
all.addAll(extra)
project.setResolvedArtifacts(all)   // survives the per-mojo scope filter, so kotlinc, javac and surefire see the jars

// R.java for this library and every AAR package, plus the resources apk Robolectric loads.
def ownPkg = (manifest.getText('UTF-8') =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
packages.remove(ownPkg)
genDir.deleteDir(); genDir.mkdirs()
def apk = new File(out, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', frameworkRes.path, '-J', genDir.path, '-F', apk.path]
if (resDir.isDirectory()) cmd += ['-S', resDir.path]
resDirs.each { cmd += ['-S', it.path] }
if (assetsDir.isDirectory()) cmd += ['-A', assetsDir.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def (rc, text) = run(cmd)
if (rc != 0) throw new IllegalStateException("aapt failed (${rc}):\n${text}\ncommand: ${cmd.join(' ')}")
// Only this library's R goes to the main sources; the AARs' R classes are needed by the tests alone.
def testGenDir = new File(project.build.directory, 'generated-test-sources/aapt')
testGenDir.deleteDir()
def ownRel = ownPkg.replace('.', '/') + '/R.java'
genDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = genDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
    if (rel != ownRel) { def t = new File(testGenDir, rel); t.parentFile.mkdirs(); f.renameTo(t) }
}
project.addCompileSourceRoot(genDir.path)
project.addTestCompileSourceRoot(testGenDir.path)
// The stand-in ad server that tests and the host app start (stubs/adserver).
project.addTestCompileSourceRoot(new File(base, 'stubs/adserver/java').path)

def cfg = new File(testOut, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_merged_manifest'] = manifest.absolutePath
p['android_resource_apk'] = apk.absolutePath
p['android_custom_package'] = ownPkg
if (assetsDir.isDirectory()) p['android_merged_assets'] = assetsDir.absolutePath
cfg.withWriter('UTF-8') { p.store(it, 'written by build/android-prep.groovy') }
log.info("android-prep: ${resDirs.size()} AAR res dirs, ${packages.size() + 1} R packages, ${extra.size()} AAR libs/ jars; ${apk}")
