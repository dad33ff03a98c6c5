#!/usr/bin/env python3
"""Stand-in for the app's content server, which can't be had here.

Serves on 127.0.0.1 (port 1337 unless given as the first argument) the pages, blocks, rule-topic
blocks (moreBlocks) and news of content.json beside this file, read anew for every request, and
computes each answer from that data and the request:

  POST /modifiedPages    vehicle_id, updated_at  -> pages whose page_owner is vehicle_id
  POST /modifiedBlocks   page_id, updated_at     -> blocks whose block_owner is page_id
  POST /get_mere_changes more_id, updated_at     -> moreBlocks whose block_owner is more_id
  GET  /news                                     -> all news items

Times are ISO-8601 UTC strings, which sort as text. An item counts as created when its createdAt is
after updated_at, as modified when it was created before and updated after, and a deletion counts
when it happened after updated_at.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "content.json")

# path -> (kind of item in the data, field naming the owner, request field naming the owner)
CHANGES = {
    "/modifiedPages": ("pages", "page_owner", "vehicle_id"),
    "/modifiedBlocks": ("blocks", "block_owner", "page_id"),
    "/get_mere_changes": ("moreBlocks", "block_owner", "more_id"),
}


def changes(data, kind, owner_field, owner, since):
    mine = [item for item in data[kind] if item[owner_field] == owner]
    created = [item for item in mine if item["createdAt"] > since]
    modified = [item for item in mine if item["createdAt"] <= since < item["updatedAt"]]
    deleted = [d for d in data["deleted"] if d["kind"] == kind and d["owner"] == owner and d["deletedAt"] > since]
    if not (created or modified or deleted):
        return {"response": 300, "modified_date": since}
    newest = max([item["updatedAt"] for item in created + modified] + [d["deletedAt"] for d in deleted])
    return {"response": 200, "created": created, "modified": modified,
            "deleted": [{"deleted_id": d["deleted_id"]} for d in deleted], "modified_date": newest}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def load(self):
        with open(DATA, encoding="utf-8") as f:
            return json.load(f)

    def do_GET(self):
        if self.path.split("?")[0] == "/news":
            self.answer(200, {"response": 200, "news": self.load()["news"]})
        else:
            self.answer(404, {"response": 404})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
        if self.path not in CHANGES:
            self.answer(404, {"response": 404})
            return
        kind, owner_field, request_field = CHANGES[self.path]
        owner = form.get(request_field, [""])[0]
        since = form.get("updated_at", [""])[0]
        self.answer(200, changes(self.load(), kind, owner_field, owner, since))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 1337
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("content server stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
