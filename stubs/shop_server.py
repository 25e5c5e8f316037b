#!/usr/bin/env python3
"""Stand-in for the app's shop server, its own back end, which can't be had here.

It answers the SOAP 1.1 calls that the app makes (LbsType, LbsPcdInfo, LbsInterval, GetBanner,
SearchShops) from shop_data.json beside it, and serves the images and ad pages that its answers
name by URL. Python 3 standard library only.

    python3 stubs/shop_server.py [port]    (the app's service_url names port 18765)
"""
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.etree import ElementTree
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'shop_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
ADS = DATA['banner']['list'] + DATA['banner']['smallAd']
PAGE_SIZE = 10
SOAP = 'http://schemas.xmlsoap.org/soap/envelope/'


def metres(lat1, lon1, lat2, lon2):
    """Great-circle distance (haversine)."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def shop(s, base, distance=0):
    return {'name': s['name'], 'phone': s['phone'], 'address': s['address'], 'level': s['level'],
            'logo': base + s['logo'] if s['logo'] else '', 'distance': distance}


def lbs_interval(p, base):
    lat, lon = float(p['latitude']), float(p['longitude'])
    found = [shop(s, base, round(metres(lat, lon, s['lat'], s['lon']))) for s in DATA['shops']
             if s['city'] == p['cityid'] and str(s['type']) == p['lbstypeid']]
    found.sort(key=lambda s: s['distance'])
    page = int(p.get('page', 1))
    return {'items': found[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]}


METHODS = {
    'LbsType': lambda p, base: {'items': DATA['types']},
    'LbsPcdInfo': lambda p, base: {'items': [{'id': a['id'], 'name': a['name']} for a in DATA['areas']
                                             if a['type'] == p['type'] and a['pid'] == p['pid']]},
    'LbsInterval': lbs_interval,
    'GetBanner': lambda p, base: {k: [dict(ad, img=base + ad['img'], url=base + ad['url'])
                                      for ad in DATA['banner'][k]] for k in ('list', 'smallAd')},
    'SearchShops': lambda p, base: {'items': [shop(s, base) for s in DATA['shops'] if p['keyword'] in s['name']]},
}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = self.path.lstrip('/')
        image = os.path.join(HERE, 'img', os.path.basename(path))
        if path.startswith('img/') and os.path.isfile(image):
            with open(image, 'rb') as f:
                return self.send(200, f.read(), 'image/png')
        for ad in ADS:
            if ad['url'] == path:
                page = '<html><body><h1>%s</h1></body></html>' % escape(ad['title'])
                return self.send(200, page.encode('utf-8'), 'text/html; charset=utf-8')
        self.send(404, b'not found', 'text/plain')

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        try:
            call = ElementTree.fromstring(body).find('{%s}Body' % SOAP)[0]
            namespace, method = call.tag[1:].split('}')
            result = METHODS[method](json.loads(call[0].text or '{}'), 'http://%s/' % self.headers['Host'])
        except Exception as e:
            return self.send(500, ('%s: %s' % (type(e).__name__, e)).encode('utf-8'), 'text/plain; charset=utf-8')
        reply = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="%s"><soap:Body>'
                 '<%sResponse xmlns="%s"><%sResult>%s</%sResult></%sResponse></soap:Body></soap:Envelope>'
                 % (SOAP, method, namespace, method, escape(json.dumps(result, ensure_ascii=False)), method, method))
        self.send(200, reply.encode('utf-8'), 'text/xml; charset=utf-8')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
