# Part of the engine stand-in (OctaveEngine.root()): the Computer Modern TrueType fonts that TexDraw draws TeX's DVI with.
# Writes into the folder ARGV[1] copies of Debian's fonts-lyx fonts whose Unicode character maps also hold TeX's
# character codes 0-32 and 127 (which those fonts map at 0xA1-0xAA, 0xAD-0xC3 and 0xC4), the 10-point files
# also standing for plain TeX's 7- and 5-point sizes.
import logging
import sys
from fontTools.ttLib import TTFont

logging.getLogger('fontTools').setLevel(logging.ERROR)
tex_codes = list(range(33)) + [127]
font_codes = list(range(0xA1, 0xAB)) + list(range(0xAD, 0xC5))
for name in ('cmr', 'cmmi', 'cmsy', 'cmex'):
    font = TTFont('/usr/share/fonts/truetype/lyx/%s10.ttf' % name)
    for table in font['cmap'].tables:
        if table.isUnicode():
            table.cmap.update({t: table.cmap[f] for t, f in zip(tex_codes, font_codes) if f in table.cmap})
    for size in (['10'] if name == 'cmex' else ['10', '7', '5']):
        font.save('%s/%s%s.ttf' % (sys.argv[1], name, size))
