;; One constellation per orbit that holds a payload: its payloads, its satellite, its standard bus (copied from the database)
(defrule MANIFEST::create-constellation
  (MANIFEST::ARCHITECTURE (id ?a&~nil) (payloads $?ps) (payload-assignment $?pa))
  (DATABASE::ORBIT (id ?o) (type ?t) (semi-major-axis ?sma) (inclination ?inc) (num-sats ?n) (data-rate-factor ?f))
  (test (member$ ?o (create$ $?pa)))
  =>
  (bind ?c (sym-cat ?a - ?o)) (bind ?pl (create$)) (bind ?i 1)
  (foreach ?p (create$ $?ps)
    (if (eq (nth$ ?i (create$ $?pa)) ?o) then (bind ?pl (create$ ?pl ?p)))
    (bind ?i (+ ?i 1)))
  (bind ?bus (select-bus (length$ ?pl)))
  (assert (MANIFEST::CONSTELLATION (id ?c) (architecture ?a) (orbit ?o) (orbit-type ?t) (semi-major-axis ?sma)
    (inclination ?inc) (num-satellites ?n) (data-rate-factor ?f) (payloads ?pl) (bus ?bus) (launch-vehicle nil)))
  (assert (MANIFEST::SATELLITE (id (sym-cat ?c -sat)) (constellation ?c) (bus ?bus) (payloads ?pl)))
  (assert (MANIFEST::STANDARD-BUS (id (sym-cat ?c - ?bus)) (copy-from ?bus) (constellation ?c)))
  (foreach ?p ?pl (assert (MANIFEST::PAYLOAD (id (sym-cat ?c - ?p)) (copy-from ?p) (constellation ?c)))))
(defrule MANIFEST::forget-previous-evaluation   ; an architecture re-evaluated by NSGA-II comes with its old values
  (declare (salience 10))
  ?a <- (MANIFEST::ARCHITECTURE (id ~nil) (benefit ?b) (lifecycle-cost ?c))
  (test (or (neq ?b nil) (neq ?c nil)))
  =>
  (modify ?a (benefit nil) (lifecycle-cost nil)))
