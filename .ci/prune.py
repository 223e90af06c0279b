#!/usr/bin/env python3
"""Keeps the integrated profile of pom.xml compiling: compiles, leaves out every file that javac
reports an error in (and, with --fast, the files that use it), repeats, then the same for the tests.
usage: python3 .ci/prune.py <project folder> <stubs root> [--reset] [--fast]"""
import re, subprocess, sys, os
args = [x for x in sys.argv if not x.startswith('--')]
wt = args[1]; stubs = args[2]
pom = wt + '/pom.xml'
REG = {'main': ('            <!-- not yet compiling -->\n',
                '            <!-- end of not yet compiling -->\n', 'exclude', 'compile'),
       'test': ('            <!-- tests not yet compiling: of the classes above -->\n',
                '            <!-- end of tests not yet compiling -->\n', 'testExclude', 'test-compile')}
def region(k):
    b, e = REG[k][:2]
    p = open(pom).read()
    return p, p.index(b) + len(b), p.index(e)
if '--reset' in sys.argv:
    for k in REG:
        p, a, b = region(k); open(pom, 'w').write(p[:a] + p[b:])
def graph(stubs):
    """reverse references between source files: imports and same-package simple names"""
    roots = [wt + '/001_mathworks/src/main/java', wt + '/002_mlwidgets/src/main/java',
             wt + '/003_mlwidgets/src/main/java', stubs + '/src/main/java', wt + '/src/test/java']
    files = {}
    for r in roots:
        for d, _, fs in os.walk(r):
            for f in fs:
                if f.endswith('.java'):
                    files[os.path.realpath(os.path.join(d, f))] = os.path.relpath(os.path.join(d, f), r)[:-5].replace('/', '.')
    bypkg = {}
    for f, c in files.items(): bypkg.setdefault(c.rsplit('.', 1)[0], []).append((c.rsplit('.', 1)[1], f))
    byfq = {}
    for f, c in files.items(): byfq.setdefault(c, []).append(f)
    rev = {}
    imp = re.compile(r'^\s*import\s+(?:static\s+)?([\w.]+?)(\.\*)?\s*;', re.M)
    word = re.compile(r'\b[A-Z]\w*')
    for f, c in files.items():
        src = open(f, encoding='utf-8', errors='replace').read()
        words = set(word.findall(src))
        pkg = c.rsplit('.', 1)[0]
        refs = set()
        for m in imp.finditer(src):
            n = m.group(1)
            if m.group(2):
                for sn, g in bypkg.get(n, []):
                    if sn in words: refs.add(g)
            else:
                parts = n.split('.')
                for i in range(len(parts), 1, -1):
                    if '.'.join(parts[:i]) in byfq:
                        refs.update(byfq['.'.join(parts[:i])]); break
        for sn, g in bypkg.get(pkg, []):
            if sn in words and g != f: refs.add(g)
        for g in refs: rev.setdefault(g, set()).add(f)
    return rev
REV = graph(stubs) if '--fast' in sys.argv else {}
def glob2re(g):
    r = ''
    i = 0
    while i < len(g):
        if g.startswith('**/', i): r += '(?:.*/)?'; i += 3
        elif g.startswith('**', i): r += '.*'; i += 2
        elif g[i] == '*': r += '[^/]*'; i += 1
        else: r += re.escape(g[i]); i += 1
    return re.compile(r + '$')
def compiled(f):
    p = open(pom).read()
    inc = [glob2re(x) for x in re.findall(r'<include>([^<]+)</include>', p)]
    exc = [glob2re(x) for x in re.findall(r'<exclude>([^<]+)</exclude>', p)]
    sr = os.path.realpath(stubs) + '/src/main/java/'
    rel = os.path.relpath(f, sr) if f.startswith(sr) else os.path.relpath(f, os.path.realpath(wt))
    return any(r.match(rel) for r in inc) and not any(r.match(rel) for r in exc)
def closure(bad, k):
    todo = list(bad); seen = set(bad)
    while todo:
        for g in REV.get(todo.pop(), ()):
            if g not in seen: seen.add(g); todo.append(g)
    return {f for f in seen if f in bad or (('/src/test/java/' in f) == (k == 'test') and ('/src/test/java/' in f or compiled(f)))}
err = re.compile(r'^\[ERROR\] (/\S+\.java):\[')
for k in ('main', 'test'):
    tag, goal = REG[k][2:]
    for it in range(40):
        r = subprocess.run(['mvn', '-B', '-o', '-q', goal, '-Pintegrated', '-Dstubs.root=' + stubs], cwd=wt,
                           stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        bad = set()
        for line in r.stdout.splitlines():
            m = err.match(line)
            if m: bad.add(os.path.realpath(m.group(1)))
        print(f'{k} iteration {it}: rc={r.returncode} files with errors={len(bad)}', flush=True)
        if r.returncode == 0: break
        if not bad:
            print(r.stdout[-3000:]); sys.exit(1)
        bad = closure(bad, k)
        pats = []
        sr = os.path.realpath(stubs) + '/src/main/java/'
        tr = os.path.realpath(wt) + '/src/test/java/'
        for f in sorted(bad):
            if f.startswith(sr): pats.append(os.path.relpath(f, sr))
            elif f.startswith(tr): pats.append(os.path.relpath(f, tr))
            else: pats.append(os.path.relpath(f, os.path.realpath(wt)))
        p, a, b = region(k)
        cur = p[a:b]
        add = ''.join(f'            <{tag}>{x}</{tag}>\n' for x in pats if f'<{tag}>{x}</{tag}>' not in cur)
        open(pom, 'w').write(p[:b] + add + p[b:])
