;; Functions of the relay problem (the queries are in queries.clp)
(deffunction first-fact (?query ?arg)
  (bind ?r (run-query* ?query ?arg)) (?r next) (return (?r getObject f)))
(deffunction get-user-service-weights# (?user)
  (return (fact-slot-value (first-fact MAIN::user-by-id ?user) services-weight)))
(deffunction sum-slot (?query ?arg ?slot)   ; sum of a slot over the facts a query finds
  (bind ?s 0) (bind ?r (run-query* ?query ?arg))
  (while (?r next) (bind ?s (+ ?s (fact-slot-value (?r getObject f) ?slot))))
  (return ?s))
(deffunction select-bus (?n)   ; the cheapest standard bus that carries ?n payloads
  (bind ?best nil) (bind ?cost 1000000) (bind ?r (run-query* MAIN::all-buses))
  (while (?r next)
    (bind ?b (?r getObject f))
    (if (and (>= (fact-slot-value ?b max-payloads) ?n) (< (fact-slot-value ?b cost) ?cost)) then
      (bind ?best (fact-slot-value ?b id)) (bind ?cost (fact-slot-value ?b cost))))
  (return ?best))
(deffunction satellite-mass (?c)   ; bus and payloads of constellation ?c, plus a 10% margin
  (return (* 1.1 (+ (sum-slot MAIN::bus-of ?c mass) (sum-slot MAIN::payloads-of ?c mass)))))
(deffunction service-fom (?s ?fom)   ; best coverage or data-rate that a payload serving ?s offers
  (bind ?bands (fact-slot-value (first-fact MAIN::service-by-id ?s) bands))
  (bind ?best 0.0) (bind ?r (run-query* MAIN::all-payloads))
  (while (?r next)
    (bind ?p (?r getObject f))
    (if (member$ (fact-slot-value ?p band) ?bands) then
      (bind ?c (first-fact MAIN::constellation-by-id (fact-slot-value ?p constellation)))
      (if (eq ?fom coverage) then (bind ?v (fact-slot-value ?c coverage))
       else (bind ?v (* (fact-slot-value ?p data-rate) (fact-slot-value ?c data-rate-factor))))
      (bind ?best (max ?best ?v))))
  (return ?best))
(deffunction service-satisfaction (?u ?s)   ; mean satisfaction of user ?u's requirements on service ?s
  (bind ?n 0) (bind ?sum 0.0) (bind ?r (run-query* MAIN::requirements-of ?u ?s))
  (while (?r next) (bind ?sum (+ ?sum (fact-slot-value (?r getObject f) satisfaction))) (bind ?n (+ ?n 1)))
  (if (= ?n 0) then (return 0.0) else (return (/ ?sum ?n))))
