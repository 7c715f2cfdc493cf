;; Requirement satisfaction (requirement-score), then each user's satisfaction (its services' weights),
;; then the architecture's benefit (the users' weights)
(defrule SATISFACTION::requirement-satisfaction
  (declare (salience 20))
  ?q <- (CAPABILITIES::REQUIREMENT (user-id ?u) (service-id ?s) (FOM-name ?n) (FOM-type ?t) (thresholds $?th) (scores $?sc) (satisfaction nil))
  (CAPABILITIES::CAPABILITY (user-id ?u) (service-id ?s) (FOM-name ?n) (FOM-value ?v&~nil))
  =>
  (modify ?q (FOM-value ?v) (satisfaction (requirement-score ?v (create$ $?th) (create$ $?sc) ?t))))
(defrule SATISFACTION::user-satisfaction
  (declare (salience 10))
  ?u <- (SATISFACTION::USER (id ?id) (services-id $?s) (services-weight $?w) (satisfaction nil))
  (DATABASE::USER (id ?id) (weight ?uw))
  =>
  (bind ?ss (create$))
  (foreach ?x (create$ $?s) (bind ?ss (create$ ?ss (service-satisfaction ?id ?x))))
  (modify ?u (weight ?uw) (services-satisfaction ?ss) (satisfaction (dot-product$ (create$ $?w) ?ss))))
(defrule SATISFACTION::benefit
  ?a <- (MANIFEST::ARCHITECTURE (id ?id&~nil) (benefit nil))
  =>
  (bind ?b 0.0) (bind ?r (run-query* MAIN::all-user-satisfactions))
  (while (?r next)
    (bind ?f (?r getObject f))
    (bind ?b (+ ?b (* (fact-slot-value ?f weight) (fact-slot-value ?f satisfaction)))))
  (modify ?a (benefit ?b))
  (logger setLogger SATISFACTION) (logger msg ?id benefit ?b))
