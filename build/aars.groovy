// Makes AAR dependencies usable in a plain Maven build. Run by gmavenplus in `initialize`; that
// mojo requires test-scope resolution, so project.artifacts is resolved when this starts, and the
// Artifact objects changed here are the ones every later mojo (kotlin, javac, surefire) reads.
//  1. The pom's AARs carry a * exclusion, so Maven fetches only those files. Their transitive deps
//     are collected here the way Gradle would: the highest version of each group:artifact wins, the
//     <dependencyManagement> of each chosen POM (androidx publishes its same-version constraints
//     there) raises versions, the project's dependencyManagement (BOMs too) pins jar- and aar-typed
//     refs alike, and a ref written without <type>aar</type> falls back to the .aar.
//  2. Every AAR (also those Maven resolved itself, e.g. robolectric -> androidx.test:monitor) is
//     swapped for its classes.jar under a jar handler (addedToClasspath = true).
//  3. aapt links src/main/res with the res/ of every AAR into target/resources.ap_ and writes the
//     R classes of the AARs' packages (their code needs them) to target/generated-sources/aar-r.
//  4. Robolectric finds target/resources.ap_ through com/android/tools/test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException

def t0 = System.currentTimeMillis()
def sys = session.container.lookup(RepositorySystem)
def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.dependencyGraphTransformer = null                      // keep every version; the highest wins below
def repos = project.remoteProjectRepositories
def newer = { String x, String y -> new ComparableVersion(x) > new ComparableVersion(y) }
def key = { a -> "${a.groupId}:${a.artifactId}" as String }
def bothTypes = { g, a, c, v -> ['jar', 'aar'].collect { new Dependency(new DefaultArtifact(g, a, c ?: '', it, v), null) } }

// ---- 1. collect ----
def projectManaged = (project.dependencyManagement?.dependencies ?: []).findAll { it.type != 'pom' }
def forced = projectManaged.collect { key(it) } as Set
def roots = project.dependencies.findAll { it.type == 'aar' }.collect {
    new Dependency(new DefaultArtifact(it.groupId, it.artifactId, it.classifier ?: '', 'aar', it.version), it.scope)
}
def raised = [:]                                          // g:a -> version, from the chosen POMs' constraints
def best
for (round in 1..6) {
    def managed = projectManaged.collectMany { bothTypes(it.groupId, it.artifactId, it.classifier, it.version) } +
            raised.collectMany { k, v -> def (g, a) = k.split(':'); bothTypes(g, a, '', v) }
    def graph = sys.collectDependencies(rs, new CollectRequest(roots, managed, repos)).root
    best = [:]                                            // g:a -> [art, test: reached from test roots only]
    def walk
    walk = { node, boolean test, Set seen ->
        if (!seen.add(node)) return
        def a = node.artifact, cur = best[key(a)]
        if (cur == null) best[key(a)] = [art: a, test: test]
        else { if (newer(a.version, cur.art.version)) cur.art = a; cur.test = cur.test && test }
        node.children.each { walk(it, test, seen) }
    }
    def seen = [main: Collections.newSetFromMap(new IdentityHashMap()), test: Collections.newSetFromMap(new IdentityHashMap())]
    graph.children.sort { it.dependency.scope == 'test' ? 1 : 0 }.each {
        def test = it.dependency.scope == 'test'
        walk(it, test, test ? seen.test : seen.main)
    }
    boolean changed = false
    best.values().each { v ->
        sys.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(v.art, repos, null)).managedDependencies.each { md ->
            def k = key(md.artifact), ver = md.artifact.version.replaceAll(/[\[\]]/, '')
            if (best[k] && !(k in forced) && newer(ver, best[k].art.version) && (!raised[k] || newer(ver, raised[k]))) {
                raised[k] = ver; changed = true
            }
        }
    }
    if (!changed) break
}

// ---- 2. merge with what Maven resolved; every AAR becomes its classes.jar ----
def aapt = { List args ->
    def p = new ProcessBuilder(((['aapt'] + args)*.toString()) as List<String>).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("aapt ${args.take(2)} failed:\n${out}")
    out
}
def frameworkRes = project.properties['framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
def knownAttrs = null                                     // android: attrs that framework-res.apk defines
def handler = new DefaultArtifactHandler('jar'); handler.addedToClasspath = true; handler.language = 'java'
def fetch = { a ->
    for (ext in (a.extension == 'aar' ? ['aar', 'jar'] : ['jar', 'aar'])) {
        try { return sys.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(a.groupId, a.artifactId, a.classifier, ext, a.version), repos, null)).artifact.file }
        catch (ArtifactResolutionException ignored) { }
    }
    log.debug("aars.groovy: no jar or aar for ${a} (pom only), skipped"); null
}
def rank = [test: 0, runtime: 1, compile: 2, provided: 2, system: 2]
def result = new LinkedHashMap<String, org.apache.maven.artifact.Artifact>()
project.artifacts.each { result[key(it)] = it }           // what Maven resolved itself (robolectric, junit, ...)
best.each { k, v ->
    def mine = v.art, scope = v.test ? 'test' : 'compile', have = result[k]
    if (have != null && !newer(mine.version, have.version)) {
        if (rank[scope] > rank[have.scope]) have.scope = scope
        return
    }
    def ma = new org.apache.maven.artifact.DefaultArtifact(mine.groupId, mine.artifactId, mine.version,
            have != null && rank[have.scope] > rank[scope] ? have.scope : scope, 'jar', mine.classifier ?: null, handler)
    ma.file = fetch(mine)
    if (ma.file != null) result[k] = ma
}
def work = new File(project.build.directory, 'aar'); work.mkdirs()
def aars = []                                             // extracted: classes.jar, res/, R.txt, AndroidManifest.xml
result.values().each { ma ->
    if (ma.scope == 'runtime') ma.scope = 'compile'       // Kotlin must see supertypes from runtime-scoped deps
    if (!ma.file.name.endsWith('.aar')) return
    def dir = new File(work, "${ma.groupId}.${ma.artifactId}-${ma.version}")
    if (!dir.exists()) {
        def tmp = new File(work, dir.name + '.tmp'); tmp.deleteDir(); tmp.mkdirs()
        new java.util.zip.ZipFile(ma.file).withCloseable { z ->
            z.entries().each { e ->
                if (e.directory || !(e.name in ['classes.jar', 'R.txt', 'AndroidManifest.xml'] || e.name.startsWith('res/'))) return
                def f = new File(tmp, e.name); f.parentFile.mkdirs(); f.withOutputStream { it << z.getInputStream(e) }
            }
        }
        // aapt1 links against an older framework-res.apk and knows no aapt2 syntax
        if (knownAttrs == null) knownAttrs = (aapt(['dump', 'resources', frameworkRes]) =~ /android:attr\/(\w+)/).collect { it[1] } as Set
        new File(tmp, 'res').with { if (it.directory) it.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def s = f.getText('UTF-8'), t = s
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
            t = t.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, n -> n in knownAttrs ? all : '' }
            t = t.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in knownAttrs ? all : '' }
            t = t.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> n in knownAttrs ? all : '' }
            if (t != s) f.setText(t, 'UTF-8')
        } }
        tmp.renameTo(dir)
    }
    aars << dir
    ma.artifactHandler = handler
    ma.file = new File(dir, 'classes.jar')
}
project.setResolvedArtifacts(new LinkedHashSet(result.values().findAll { it.file.exists() }))
new File(work, 'classpath.txt').text = project.artifacts.collect { "${it.groupId}:${it.artifactId}:${it.version}:${it.scope}" }.sort().join('\n') + '\n'

// ---- 3. resources ----
// Robolectric's package manager reads the manifest inside resources.ap_: the app's, plus the
// <activity> entries of the AARs (ui-test-manifest's ComponentActivity, for createComposeRule).
def appManifest = new File(project.basedir, 'src/main/AndroidManifest.xml').getText('UTF-8')
def appPkg = (appManifest =~ /package="([^"]+)"/)[0][1]
def activities = aars.collectMany { dir ->
    def m = new File(dir, 'AndroidManifest.xml')
    m.exists() ? (m.getText('UTF-8') =~ /(?s)<activity\b[^>]*?\/>|<activity\b.*?<\/activity>/).collect { it } : []
}.findAll { a -> !appManifest.contains((a =~ /android:name="([^"]+)"/)[0][1] + '"') }
def robo = new File(project.build.directory, 'robolectric'); robo.mkdirs()
def manifest = new File(robo, 'AndroidManifest.xml')
manifest.setText(appManifest.replace('</application>', activities.join('\n') + '\n    </application>'), 'UTF-8')
def resDirs = aars.collect { new File(it, 'res') }.findAll { it.directory && it.list().length > 0 }
def packages = aars.findAll { new File(it, 'R.txt').length() > 0 }.collect { dir ->
    def m = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
    m.find() ? m.group(1) : null
}.findAll { it } as Set
def gen = new File(project.build.directory, 'generated-sources/aar-r'); gen.deleteDir(); gen.mkdirs()
def args = ['package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest.path, '-I', frameworkRes,
            '-S', "${project.basedir}/src/main/res"] + resDirs.collectMany { ['-S', it.path] } +
           ['-F', "${project.build.directory}/resources.ap_", '-J', gen.path]
if (packages) args += ['--extra-packages', packages.join(':')]
aapt(args)
// the app keeps its hand-written R.java: check the ids of the resources that src/main/res holds against aapt's
// (pinned by res/values/public.xml)
def ids = { String src -> def m = [:], cls = null
    (src =~ /class\s+(\w+)|int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)/).each { all, c, n, v -> if (c) cls = c else m["${cls}.${n}"] = v.toLowerCase() }
    m }
def aaptR = new File(gen, appPkg.replace('.', '/') + '/R.java')
def ownR = (project.compileSourceRoots + ["${project.basedir}/src/main/java", "${project.basedir}/src/main/kotlin"]).collect { new File(it, appPkg.replace('.', '/') + '/R.java') }.find { it.exists() }
if (ownR) {
    def want = ids(aaptR.text), bad = ids(ownR.text).findAll { k, v -> want.containsKey(k) && want[k] != v }
    if (bad) throw new IllegalStateException("${ownR} disagrees with aapt: " + bad.collect { k, v -> "${k} ${v} != ${want[k]}" }.join(', '))
}
aaptR.delete()
project.addCompileSourceRoot(gen.path)

// ---- 4. com/android/tools/test_config.properties on the test class path ----
def cfgDir = new File(robo, 'config'); new File(cfgDir, 'com/android/tools').mkdirs()
new File(cfgDir, 'com/android/tools/test_config.properties').text = "android_merged_manifest=${manifest.path}\n" +
        "android_resource_apk=${project.build.directory}/resources.ap_\nandroid_custom_package=${appPkg}\n"
project.addTestResource(new org.apache.maven.model.Resource(directory: cfgDir.path))
log.info("aars.groovy: ${aars.size()} AARs as classes.jar, ${project.artifacts.size()} artifacts on the class paths, " +
        "${resDirs.size()} res dirs, R for ${packages.size()} packages, ${System.currentTimeMillis() - t0} ms")
