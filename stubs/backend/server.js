// Local backend for the app: the real Parse Server (npm) on PostgreSQL, plus the placeholder
// images and second frame pages as static files. Seeds class AppXML from data/ on start.
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const dir = __dirname;
const run = process.env.RUN_DIR || path.join(dir, 'run');
const appId = process.env.PARSE_APP_ID || 'coupleSelfie';
const masterKey = process.env.PARSE_MASTER_KEY || 'coupleSelfieMaster';
const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

async function api(method, route, body, type) {
    const res = await fetch(serverURL + route, {
        method,
        headers: {
            'X-Parse-Application-Id': appId,
            'X-Parse-Master-Key': masterKey,
            'Content-Type': type || 'application/json',
        },
        body: type ? body : JSON.stringify(body),
    });
    const json = await res.json();
    if (!res.ok) throw new Error(`${method} ${route}: ${JSON.stringify(json)}`);
    return json;
}

async function seed() {
    await api('POST', '/schemas/AppXML', {
        className: 'AppXML',
        fields: { refCode: { type: 'Number' }, jsonFile: { type: 'File' } },
        classLevelPermissions: {
            find: { '*': true }, get: { '*': true }, count: {}, create: {}, update: {}, delete: {},
            addField: {}, protectedFields: {},
        },
    });
    const refCodes = JSON.parse(fs.readFileSync(path.join(dir, 'data', 'refcodes.json'), 'utf8'));
    for (const [file, codes] of Object.entries(refCodes)) {
        const data = fs.readFileSync(path.join(dir, 'data', 'config', file));
        const { name } = await api('POST', '/files/' + file, data, 'application/json');
        for (const refCode of codes) {
            await api('POST', '/classes/AppXML', {
                refCode,
                jsonFile: { __type: 'File', name },
                ACL: { '*': { read: true } },
            });
        }
    }
}

async function main() {
    fs.mkdirSync(run, { recursive: true });
    process.chdir(run); // the files adapter keeps uploads under ./files
    const parse = new ParseServer({
        appId,
        masterKey,
        databaseURI: process.env.DATABASE_URI,
        serverURL,
        filesAdapter: new FSFilesAdapter(),
        preserveFileName: true,
        masterKeyIps: ['127.0.0.1', '::1'],
        allowClientClassCreation: false,
    });
    await parse.start();
    const app = express();
    app.use('/parse', parse.app);
    app.use('/static', express.static(path.join(dir, 'data', 'static')));
    await new Promise((resolve, reject) => app.listen(port, '127.0.0.1', (e) => (e ? reject(e) : resolve())));
    await seed();
    fs.writeFileSync(path.join(run, 'ready'), String(process.pid));
    console.log(`parse server ready and seeded at ${serverURL}`);
}

main().catch((e) => {
    console.error(e);
    process.exit(1);
});
