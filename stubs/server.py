#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had: Python 3 standard library only, state in
memory, loaded from seed.json beside it (dates there are day offsets from today). Every endpoint takes its
parameters from the query string or a form body and answers JSON; calls for a user need IdentityID and
Password. GET /debug/sms lists the SMS it would have sent, GET /debug/state dumps its data.
Start: python3 stubs/server.py [--port 8765]  (listens on 127.0.0.1 only)."""
import argparse, datetime, json, os, random, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 10  # doctors per search page
PENDING_LIMIT = 3  # reserves not yet confirmed that a patient may hold
PATIENT = ('PatientID', 'IdentityID', 'FirstName', 'LastName', 'Gender', 'Age', 'Email', 'Address', 'ImagePath')
S, ROUTES, LOCK = {}, {}, threading.Lock()


def today(days=0):
    return str(datetime.date.today() + datetime.timedelta(days))


def iso(d):  # the app sends dates unpadded, e.g. 2024-5-3
    return str(datetime.date(*map(int, d.split('-'))))


def load():
    s = json.load(open(os.path.join(HERE, 'seed.json'), encoding='utf-8'))
    s.update(services=[], slots=[], sms=[], introductions=[])
    for d in s['doctors']:
        for name, weight in d.pop('Services'):
            s['services'].append({'ServiceID': len(s['services']) + 1, 'DoctorID': d['DoctorID'], 'Name': name, 'Weight': weight})
        for day in s['schedule']['days'] if d['Status'] == 1 else []:
            for time, remain in s['schedule']['times'].items():
                s['slots'].append({'DoctorID': d['DoctorID'], 'Date': today(day), 'Time': time, 'Remain': remain})
    for i, r in enumerate(s['reserves'], 1):
        r.update(ReserveID=i, Date=today(r.pop('Day')), ServiceID=find(s['services'], DoctorID=r['DoctorID'], Name=r.pop('Service'))['ServiceID'])
    S.clear()
    S.update(s)


def route(name, auth=True, doctor=False):
    def add(f):
        ROUTES[name] = (f, auth, doctor)
        return f
    return add


def find(items, **kw):
    return next((x for x in items if all(x.get(k) == v for k, v in kw.items())), None)


def doctor_json(d):
    names = {k: v for group in S['specialities'].values() for k, v in group.items()}
    cities = {r['RegionID']: r['CityID'] for r in S['regions']}
    out = {k: v for k, v in d.items() if k != 'Gifts'}
    out.update(Speciality=names.get(str(d['SpecialityID']), ''), Clinics=[dict(c, CityID=cities[c['RegionID']]) for c in d['Clinics']])
    return out


def user_json(u):
    return {'logedIn': True, 'ok': True, 'type': u['type'], 'mobile': u['mobile'], 'patient': {k: u.get(k) for k in PATIENT}}


def reserve_json(r):
    d = find(S['doctors'], DoctorID=r['DoctorID'])
    return {'ReserveID': r['ReserveID'], 'DoctorName': 'دکتر %s %s' % (d['FirstName'], d['LastName']), 'VisitDate': r['Date'],
            'ServiceName': find(S['services'], ServiceID=r['ServiceID'])['Name'], 'VisitTime': r['Time'], 'Status': r['Status']}


def mine(u, upcoming=False):
    return sorted((r for r in S['reserves'] if r['PatientID'] == u['PatientID'] and (not upcoming or r['Date'] >= today())),
                  key=lambda r: (r['Date'], r['Time']))


def matches(d, q):
    def eq(key, value):
        return q.get(key, '') in ('', str(value))
    clinics = doctor_json(d)['Clinics']
    return (eq('SpecialityID', d['SpecialityID']) and eq('Foghetakhasos', d['Foghetakhasos']) and eq('Gender', d['Gender'])
            and eq('Status', d['Status']) and all(q.get(k, '') in d[k] for k in ('FirstName', 'LastName', 'MedicalID'))
            and any(eq('CityID', c['CityID']) and eq('RegionID', c['RegionID']) for c in clinics))


@route('login', auth=False)
def login(q, u):
    return user_json(u) if u else {'logedIn': False, 'msg': 'کد ملی یا رمز عبور اشتباه است.'}


@route('register', auth=False)
def register(q, u):
    if any(not q.get(k, '').strip() for k in ('FirstName', 'LastName', 'IdentityID', 'Password', 'Mobile')):
        return {'ok': False, 'msg': 'لطفا همه فیلدهای ضروری را تکمیل نمایید.'}
    if find(S['users'], IdentityID=q['IdentityID']):
        return {'ok': False, 'msg': 'این کد ملی قبلا ثبت شده است.'}
    user = {k: q.get(k, '') for k in PATIENT[1:8]}
    user.update(PatientID=max(x['PatientID'] for x in S['users']) + 1, Password=q['Password'], type='1', mobile=q['Mobile'],
                Approved=False, ImagePath=None)
    S['users'].append(user)
    return {'ok': True, 'msg': 'ثبت نام با موفقیت انجام شد. اکنون می توانید وارد شوید.'}


@route('regions', auth=False)
def regions(q, u):
    return {'data': S['regions']}


@route('cities', auth=False)
def cities(q, u):
    return {'data': S['cities']}


@route('specialities', auth=False)
def specialities(q, u):
    return {'data': S['specialities']}


@route('doctors', auth=False)
def doctors(q, u):  # without Page: every matching doctor
    found = [doctor_json(d) for d in S['doctors'] if matches(d, q)]
    page = int(q.get('Page') or 0)
    return found[(page - 1) * PAGE:page * PAGE] if page > 0 else found


@route('gifts', auth=False)
def gifts(q, u):
    d = find(S['doctors'], DoctorID=int(q['DoctorID']))
    return [d['Gifts']] if d and d.get('Gifts') else []


@route('services', auth=False)
def services(q, u):  # without DoctorID: every doctor's services
    return sorted((v for v in S['services'] if q.get('DoctorID', '') in ('', str(v['DoctorID']))), key=lambda v: (v['DoctorID'], v['Weight']))


@route('schedule', auth=False)
def schedule(q, u):
    slots = [s for s in S['slots'] if str(s['DoctorID']) == q.get('DoctorID') and s['Date'] >= today() and s['Remain'] > 0]
    return [{'ScheduleDate': s['Date'], 'ScheduleTime': s['Time'], 'Remain': s['Remain']} for s in sorted(slots, key=lambda s: (s['Date'], s['Time']))]


@route('reserve')
def reserve(q, u):
    def status(code, msg):
        return {'status': {'response_code': code, 'response_message': msg}}
    if not u['Approved']:
        return status(-2, 'شماره همراه شما تایید نشده است.')
    if sum(r['Status'] == 0 for r in mine(u, True)) >= PENDING_LIMIT:
        return status(-1, 'تعداد نوبت های تایید نشده شما بیش از حد مجاز است.')
    service = find(S['services'], ServiceID=int(q['ServiceID']), DoctorID=int(q['DoctorID']))
    slot = find(S['slots'], DoctorID=int(q['DoctorID']), Date=iso(q['Date']), Time=q['Time'])
    if not service or not slot or slot['Date'] < today() or slot['Remain'] < service['Weight']:
        return status(-99, 'این نوبت دیگر موجود نیست.')
    slot['Remain'] -= service['Weight']
    S['reserves'].append({'ReserveID': len(S['reserves']) + 1, 'PatientID': u['PatientID'], 'DoctorID': slot['DoctorID'],
                          'ServiceID': service['ServiceID'], 'Date': slot['Date'], 'Time': slot['Time'], 'Status': 0})
    return status(0, 'نوبت رزرو شد.')


@route('myReserves')
def my_reserves(q, u):
    return [reserve_json(r) for r in mine(u)]


@route('currentReserves')
def current_reserves(q, u):
    return [reserve_json(r) for r in mine(u, True)]


@route('dashboard')
def dashboard(q, u):
    coming = [r for r in mine(u, True) if r['Status'] != 2]
    days = (datetime.date.fromisoformat(coming[0]['Date']) - datetime.date.today()).days if coming else 0
    return {'SetCount': sum(r['Status'] == 1 for r in coming), 'NotSetCount': sum(r['Status'] == 0 for r in coming), 'daysRemaining': days}


@route('favDoctors')
def fav_doctors(q, u):
    ids = {r['DoctorID'] for r in mine(u)}
    return [doctor_json(d) for d in S['doctors'] if d['DoctorID'] in ids]


@route('updateProfile')
def update_profile(q, u):
    u.update({k: q[k] for k in ('FirstName', 'LastName', 'Gender', 'Age', 'Email', 'Address') if k in q})
    return user_json(u)


@route('changeMobile')
def change_mobile(q, u):
    if not q.get('Mobile', '').strip():
        return {'ok': False}
    u.update(mobile=q['Mobile'], Approved=False)
    return user_json(u)


@route('sendVerify')
def send_verify(q, u):
    code = '%05d' % random.randrange(100000)
    S['sms'].append({'to': q.get('Mobile') or u['mobile'], 'code': code, 'text': 'کد تایید نوین ویزیت: ' + code, 'time': str(datetime.datetime.now())})
    return {'ok': True, 'code': code}


@route('verifyUser')
def verify_user(q, u):
    u['Approved'] = True
    return {'ok': True}


@route('regId')
def reg_id(q, u):
    u['RegID'] = q.get('RegID', '')
    return {'ok': True}


@route('newDoctor', auth=False)
def new_doctor(q, u):
    ok = all(q.get(k, '').strip() for k in ('FirstName', 'LastName', 'Mobile'))
    if ok:
        S['introductions'].append({k: q.get(k, '') for k in ('FirstName', 'LastName', 'Mobile', 'Foghetakhasos', 'Speciality', 'Gender')})
    return {'ok': ok}


def doctor_reserves(u):
    return sorted((r for r in S['reserves'] if r['DoctorID'] == u['DoctorID'] and r['Status'] != 2), key=lambda r: (r['Date'], r['Time']))


@route('doctorDashboard', doctor=True)
def doctor_dashboard(q, u):
    rs = doctor_reserves(u)
    return {'TodayCount': sum(r['Date'] == today() for r in rs), 'AllCount': len(rs)}


@route('doctorReserves', doctor=True)
def doctor_current_reserves(q, u):
    out = []
    for r in doctor_reserves(u):
        p = find(S['users'], PatientID=r['PatientID'])
        if r['Date'] >= today():
            out.append({'PatientName': p['FirstName'] + ' ' + p['LastName'], 'IdentityID': p['IdentityID'], 'ReserveDate': r['Date'],
                        'ReserveTime': r['Time'], 'ServiceName': find(S['services'], ServiceID=r['ServiceID'])['Name']})
    return out


@route('saveSchedule', doctor=True)
def save_schedule(q, u):  # day0 is today, day1 tomorrow...; each a comma-separated list of times
    count, weeks = int(q.get('count') or 0), int(q.get('weeks') or 0)
    if count < 1 or weeks < 1:
        return {'ok': False}
    for n in range(weeks * 7):
        for time in filter(None, q.get('day%d' % (n % 7), '').split(',')):
            slot = find(S['slots'], DoctorID=u['DoctorID'], Date=today(n), Time=time)
            if not slot:
                slot = {'DoctorID': u['DoctorID'], 'Date': today(n), 'Time': time}
                S['slots'].append(slot)
            slot['Remain'] = count
    return {'ok': True}


@route('debug/sms', auth=False)
def debug_sms(q, u):
    return S['sms']


@route('debug/state', auth=False)
def debug_state(q, u):
    return S


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get('Content-Length') or 0)
        q.update({k: v[-1] for k, v in parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True).items()})
        name = url.path.strip('/')
        if name.startswith('images/'):
            path = os.path.join(HERE, 'images', os.path.basename(name))
            if os.path.isfile(path):
                return self.answer(200, open(path, 'rb').read(), 'image/png')
            return self.answer(404, b'{}')
        if name not in ROUTES:
            return self.answer(404, b'{"msg": "not found"}')
        f, auth, doctor = ROUTES[name]
        with LOCK:
            u = find(S['users'], IdentityID=q.get('IdentityID'), Password=q.get('Password'))
            if (auth or doctor) and not u or doctor and u['type'] != '2':
                return self.answer(401, json.dumps({'ok': False, 'msg': 'not allowed'}).encode())
            try:
                body = json.dumps(f(q, u), ensure_ascii=False).encode('utf-8')
            except (KeyError, ValueError, TypeError):
                return self.answer(400, b'{"ok": false, "msg": "bad parameters"}')
        self.answer(200, body)

    do_POST = do_GET

    def answer(self, code, body, kind='application/json; charset=utf-8'):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8765)
    port = parser.parse_args().port
    load()
    print('server stand-in on http://127.0.0.1:%d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
