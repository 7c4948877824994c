#!/usr/bin/env python3
"""Stand-in for the events server, which is the maker's and can't be had here.

Serves the three calls of Events2Service from events.json beside this file, keyed by venue and
locale, on loopback:
  GET /venues/{venueId}/events?locale=&days=        events from today to today plus days
  GET /venues/{venueId}/events/by-date?locale=&date= events starting on that date (YYYY-MM-DD)
  GET /venues/{venueId}/categories?locale=           the event categories
An unknown venue or locale answers 404. Start: python3 stubs/events_server.py [port] (8080).
"""
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "events.json")


def start_date(event):
    return datetime.date.fromisoformat(event["start"][:10])


class EventsHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        if len(parts) < 3 or parts[0] != "venues":
            return self.answer(404, {"error": "no such call"})
        with open(DATA_FILE, encoding="utf-8") as data_file:
            content = json.load(data_file).get(parts[1], {}).get(query.get("locale"))
        if content is None:
            return self.answer(404, {"error": "unknown venue or locale"})
        try:
            call = parts[2:]
            if call == ["categories"]:
                return self.answer(200, {"categories": content["categories"]})
            if call == ["events"]:
                first = datetime.date.today()
                last = first + datetime.timedelta(days=int(query["days"]))
                return self.answer(200, {"events": [e for e in content["events"] if first <= start_date(e) <= last]})
            if call == ["events", "by-date"]:
                day = datetime.date.fromisoformat(query["date"])
                return self.answer(200, {"events": [e for e in content["events"] if start_date(e) == day]})
        except (KeyError, ValueError):
            return self.answer(400, {"error": "missing or bad parameter"})
        return self.answer(404, {"error": "no such call"})

    def answer(self, status, body):
        payload = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"Events server stand-in on http://localhost:{port}/")
    ThreadingHTTPServer(("127.0.0.1", port), EventsHandler).serve_forever()
