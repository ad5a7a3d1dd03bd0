#!/usr/bin/env python3
"""Stand-in for the app's server, which can't be had here.

It keeps one user's account in a JSON file (account.json beside this script, or the path given as
the second argument) and serves the calls of com.fenrera.app.api.Api over HTTP on 127.0.0.1 (port
8765, or the first argument). Every answer is computed from that file, and a card or a withdrawal
is written back to it. Run: python3 stubs/server.py [PORT] [FILE]
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

DATA = Path(sys.argv[2]) if len(sys.argv) > 2 else Path(__file__).with_name("account.json")

# What each transaction category keeps; the app asks "all" for its revenue tab and filters itself.
CATEGORIES = {
    "all": lambda t: True,
    "expenses": lambda t: t["direction"] == "debit",
    "invitation": lambda t: any(w in t["remark"].lower() for w in ("invitation", "referral")),
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def account(self):
        """The account, or None after answering 401 when the call carries no bearer authorization."""
        if not self.headers.get("Authorization", "").startswith("Bearer"):
            self.reply(401, {"detail": "missing bearer token"})
            return None
        return json.loads(DATA.read_text())

    def do_GET(self):
        url = urlparse(self.path)
        acct = self.account()
        if acct is None:
            return
        if url.path == "/api/wallet":
            self.reply(200, {"balance": acct["balance"], "currency": acct["currency"]})
        elif url.path == "/api/transactions":
            keep = CATEGORIES.get(parse_qs(url.query).get("category", ["all"])[0])
            if keep is None:
                return self.reply(400, {"detail": "unknown category"})
            self.reply(200, {"transactions": [t for t in acct["transactions"] if keep(t)]})
        elif url.path == "/api/bank/list":
            self.reply(200, {"cards": acct["cards"]})
        elif url.path == "/api/withdrawals":
            self.reply(200, {"withdrawals": acct["withdrawals"]})
        else:
            self.reply(404, {"detail": "no such call"})

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        field = lambda name: form.get(name, [""])[0].strip()
        acct = self.account()
        if acct is None:
            return
        path = urlparse(self.path).path
        if path == "/api/bank/add":
            if not field("bank_name") or not field("account").isdigit():
                return self.reply(400, {"detail": "bank name and a numeric account are needed"})
            acct["cards"].append({"bank_name": field("bank_name"), "account": field("account")})
            DATA.write_text(json.dumps(acct, indent=2))
            self.reply(200, {"cards": acct["cards"]})
        elif path == "/api/withdraw":
            try:
                amount = float(field("amount"))
            except ValueError:
                return self.reply(400, {"detail": "amount is not a number"})
            if not acct["cards"]:
                return self.reply(400, {"detail": "bind a bank card first"})
            if not 0 < amount <= acct["balance"]:
                return self.reply(400, {"detail": "amount must be above 0 and within the balance"})
            card, date = acct["cards"][-1], time.strftime("%Y-%m-%d %H:%M")
            acct["balance"] = round(acct["balance"] - amount, 2)
            acct["withdrawals"].insert(0, {"amount": amount, "date": date, "account": card["account"],
                                           "bank_name": card["bank_name"], "status": "pending"})
            acct["transactions"].insert(0, {"remark": "Withdrawal", "date": date, "direction": "debit",
                                            "amount": amount, "status": "pending"})
            DATA.write_text(json.dumps(acct, indent=2))
            self.reply(200, {"balance": acct["balance"], "currency": acct["currency"]})
        else:
            self.reply(404, {"detail": "no such call"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
