;; Coverage of each constellation (satellites' coverage x ground stations' coverage, from the coverage
;; networks), then each capability's FOM-value (service-fom in functions.clp)
(defrule CAPABILITIES::constellation-coverage
  (declare (salience 10))
  ?c <- (MANIFEST::CONSTELLATION (orbit ?o) (semi-major-axis ?a) (inclination ?i) (launch-vehicle ~nil) (coverage nil))
  (MANIFEST::ARCHITECTURE (id ~nil) (ground-stations $?gs))
  =>
  (FunctionManager loadNNGroundStations (create$ $?gs))
  (bind ?r (FunctionManager getCoverageInterval (create$ ?o) (create$ ?a ?a) (create$ ?i ?i) (create$ 0.0 0.0) (create$ $?gs)))
  (modify ?c (coverage (* (nth$ 1 ?r) (nth$ 4 ?r)))))
(defrule CAPABILITIES::fom-value
  ?k <- (CAPABILITIES::CAPABILITY (service-id ?s) (FOM-name ?fom) (FOM-value nil))
  =>
  (modify ?k (FOM-value (service-fom ?s ?fom))))
