#!/usr/bin/env python3
"""Stand-in for the AI coach's model providers (not a language model), for tests and local runs.

Listens on 127.0.0.1 only and speaks the three wires the coach reads, whole and streamed (SSE):
  OpenAI-compatible  POST /v1/chat/completions          GET /v1/models
  Anthropic          POST /v1/messages                  (GET /v1/models, same list shape)
  Gemini             POST /v1beta/models/M:generateContent, :streamGenerateContent?alt=sse
                     GET  /v1beta/models
Each reply is computed from the request: it quotes the last user question and reports how much
conversation and context it was sent. With --key, only that key is accepted (Bearer, x-api-key,
x-goog-api-key or ?key=); any other gets 401.

Usage: python3 stubs/ai-server/ai_server.py [--port 8088] [--key SECRET] [--models a,b]
The app reaches it as the coach's Custom server with base URL http://127.0.0.1:PORT.
Prints "listening on http://127.0.0.1:PORT" once ready (port 0 picks a free one).
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs


def answer(model, system, turns):
    """turns: list of (role, text). Builds the reply from what was sent."""
    users = [t for r, t in turns if r == "user"]
    last = users[-1] if users else ""
    lines = [l.strip() for l in last.splitlines() if l.strip()]
    question = lines[-1] if lines else ""
    context = "\n".join(lines[:-1])
    data_lines = [l for l in lines[:-1] if l[:4].isdigit()]
    reply = 'You asked: "%s". %s read %d message(s), a %d-character system prompt and %d characters of context.' % (
        question, model or "The model", len(turns), len(system), len(context))
    if data_lines:
        reply += " Your latest data line reads: %s." % data_lines[-1]
    return reply


def chunks(text):
    words = text.split(" ")
    return [w + (" " if i < len(words) - 1 else "") for i, w in enumerate(words)]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def key_ok(self, query):
        key = self.server.key
        if not key:
            return True
        auth = self.headers.get("Authorization", "")
        given = [auth[7:] if auth.startswith("Bearer ") else None, self.headers.get("x-api-key"),
                 self.headers.get("x-goog-api-key"), query.get("key", [None])[0]]
        return key in given

    def send_json(self, code, obj):
        body = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_sse(self, payloads):
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream")
        self.send_header("Connection", "close")
        self.end_headers()
        for event, data in payloads:
            if event:
                self.wfile.write(("event: %s\n" % event).encode())
            self.wfile.write(("data: %s\n\n" % (data if isinstance(data, str) else json.dumps(data))).encode())
            self.wfile.flush()
        self.close_connection = True

    def reject(self):
        self.send_json(401, {"error": {"message": "Invalid API key.", "type": "invalid_request_error"}})

    def do_GET(self):
        url = urlparse(self.path)
        if not self.key_ok(parse_qs(url.query)):
            return self.reject()
        models = self.server.models
        if url.path == "/v1/models":
            self.send_json(200, {"object": "list", "data": [{"id": m, "object": "model"} for m in models]})
        elif url.path == "/v1beta/models":
            self.send_json(200, {"models": [{"name": "models/" + m, "supportedGenerationMethods":
                                             ["generateContent", "streamGenerateContent"]} for m in models]})
        else:
            self.send_json(404, {"error": {"message": "No route " + url.path}})

    def do_POST(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", "0"))) or b"{}")
        if not self.key_ok(query):
            return self.reject()
        if url.path == "/v1/chat/completions":
            msgs = body.get("messages", [])
            system = "".join(m["content"] for m in msgs if m["role"] == "system")
            turns = [(m["role"], m["content"]) for m in msgs if m["role"] != "system"]
            model = body.get("model", "")
            text = answer(model, system, turns)
            if body.get("stream"):
                events = [(None, {"choices": [{"index": 0, "delta": {"content": c}}]}) for c in chunks(text)]
                return self.send_sse(events + [(None, "[DONE]")])
            return self.send_json(200, {"object": "chat.completion", "model": model, "choices": [
                {"index": 0, "message": {"role": "assistant", "content": text}, "finish_reason": "stop"}]})
        if url.path == "/v1/messages":
            turns = [(m["role"], m["content"]) for m in body.get("messages", [])]
            model = body.get("model", "")
            text = answer(model, body.get("system", ""), turns)
            if body.get("stream"):
                events = [("message_start", {"type": "message_start", "message": {"role": "assistant", "model": model}}),
                          ("content_block_start", {"type": "content_block_start", "index": 0,
                                                   "content_block": {"type": "text", "text": ""}})]
                events += [("content_block_delta", {"type": "content_block_delta", "index": 0,
                                                    "delta": {"type": "text_delta", "text": c}}) for c in chunks(text)]
                events += [("content_block_stop", {"type": "content_block_stop", "index": 0}),
                           ("message_stop", {"type": "message_stop"})]
                return self.send_sse(events)
            return self.send_json(200, {"type": "message", "role": "assistant", "model": model,
                                        "content": [{"type": "text", "text": text}], "stop_reason": "end_turn"})
        if url.path.startswith("/v1beta/models/") and ":" in url.path:
            model, method = url.path[len("/v1beta/models/"):].split(":", 1)
            system = "".join(p.get("text", "") for p in body.get("systemInstruction", {}).get("parts", []))
            turns = [("assistant" if c.get("role") == "model" else "user",
                      "".join(p.get("text", "") for p in c.get("parts", []))) for c in body.get("contents", [])]
            text = answer(model, system, turns)
            if method == "streamGenerateContent":
                return self.send_sse([(None, {"candidates": [{"content": {"role": "model", "parts": [{"text": c}]}}]})
                                      for c in chunks(text)])
            if method == "generateContent":
                return self.send_json(200, {"candidates": [{"content": {"role": "model", "parts": [{"text": text}]},
                                                            "finishReason": "STOP"}]})
        self.send_json(404, {"error": {"message": "No route " + url.path}})


def main():
    ap = argparse.ArgumentParser(description="AI provider stand-in for the coach")
    ap.add_argument("--port", type=int, default=8088)
    ap.add_argument("--key", default="")
    ap.add_argument("--models", default="coach-small,coach-large")
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.key = args.key
    server.models = [m for m in args.models.split(",") if m]
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
