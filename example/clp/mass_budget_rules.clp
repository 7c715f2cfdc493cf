;; The satellite's mass: bus and payloads with a 10% margin (satellite-mass in functions.clp)
(defrule MASS-BUDGET::satellite-mass
  ?s <- (MANIFEST::SATELLITE (constellation ?c) (mass nil))
  =>
  (modify ?s (mass (satellite-mass ?c))))
