;; Constellation cost: satellites x (bus + payloads + one launch); lifecycle-cost: sum over the constellations
(defrule COST-ESTIMATION::constellation-cost
  (declare (salience 10))
  ?c <- (MANIFEST::CONSTELLATION (id ?id) (num-satellites ?n) (launch-vehicle ?lv&~nil) (cost nil))
  =>
  (bind ?unit (+ (sum-slot MAIN::bus-of ?id cost) (sum-slot MAIN::payloads-of ?id cost) (get-launch-cost ?lv)))
  (modify ?c (cost (* ?n ?unit))))
(defrule COST-ESTIMATION::lifecycle-cost
  ?a <- (MANIFEST::ARCHITECTURE (id ?id&~nil) (lifecycle-cost nil))
  =>
  (bind ?cost (sum-slot MAIN::constellations-of ?id cost))
  (modify ?a (lifecycle-cost ?cost))
  (logger setLogger COST-ESTIMATION) (logger msg ?id lifecycle-cost ?cost))
