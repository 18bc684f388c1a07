#!/usr/bin/env python3
"""Stand-in for the app's real download server of its databases (which cannot be had).

At start it builds, from the SQL text in stubs/data, the main database (bibles.sqlite, the
catalogue) and one database per version named by the catalogue's banco_nome, then serves them on
127.0.0.1 only: /bibles.sqlite and /versions/<banco_nome>. Anything else answers 404.

    python3 stubs/server/download_server.py --port 8765
"""
import argparse
import os
import sqlite3
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "data")


def build(sql_name, db_path):
    with open(os.path.join(DATA, sql_name), encoding="utf-8") as f:
        script = f.read()
    conn = sqlite3.connect(db_path)
    conn.executescript(script)
    conn.commit()
    conn.close()
    with open(db_path, "rb") as f:
        return f.read()


def build_all():
    """Returns {url path: file bytes}."""
    files = {}
    with tempfile.TemporaryDirectory() as tmp:
        main = os.path.join(tmp, "bibles.sqlite")
        files["/bibles.sqlite"] = build("bibles.sql", main)
        conn = sqlite3.connect(main)
        names = [row[0] for row in conn.execute("SELECT banco_nome FROM biblia_versao")]
        conn.close()
        for name in names:
            sql_name = os.path.splitext(name)[0] + ".sql"
            files["/versions/" + name] = build(sql_name, os.path.join(tmp, name))
    return files


class Handler(BaseHTTPRequestHandler):
    files = {}

    def answer(self, with_body):
        body = self.files.get(self.path)
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if with_body:
            self.wfile.write(body)

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    args = parser.parse_args()
    Handler.files = build_all()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("serving %s on http://localhost:%d/" % (sorted(Handler.files), args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
