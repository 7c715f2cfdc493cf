;; An architecture whose selected orbit holds no payload is infeasible
(defrule HARD-CONSTRAINTS::empty-orbit
  ?a <- (MANIFEST::ARCHITECTURE (id ~nil) (orbits $?o) (payload-assignment $?pa))
  (test (not (all-used (create$ $?o) (create$ $?pa))))
  =>
  (retract ?a))
