;; Full factorial from the ENUMERATION::DECISION facts: GENERIC-ENUMERATOR down-selects the orbits,
;; GENERIC-ENUMERATOR2 assigns the payloads, GENERIC-ENUMERATOR3 names the architectures.
(defglobal ?*arch-count* = 0)
(defrule GENERIC-ENUMERATOR::down-select   ; one architecture per non-empty subset of the from list
  (ENUMERATION::DECISION (type down-selecting) (variable orbits) (from ?from))
  ?ref <- (MANIFEST::ARCHITECTURE (id nil))
  =>
  (bind ?list (fact-slot-value ?ref ?from)) (bind ?n (** 2 (length$ ?list))) (bind ?k 1)
  (while (< ?k ?n)
    (duplicate ?ref (id enum1) (orbits (nth-subset$ ?k ?list)) (payload-assignment (create$)))
    (bind ?k (+ ?k 1))))
(defrule GENERIC-ENUMERATOR2::assign   ; one architecture per assignment of every from element to a to element
  (ENUMERATION::DECISION (type assigning) (variable payload-assignment) (from ?from) (to ?to))
  ?a <- (MANIFEST::ARCHITECTURE (id enum1))
  =>
  (bind ?items (fact-slot-value ?a ?from)) (bind ?opts (fact-slot-value ?a ?to))
  (bind ?n (** (length$ ?opts) (length$ ?items))) (bind ?k 0)
  (while (< ?k ?n)
    (duplicate ?a (id enum2) (payload-assignment (nth-assignment$ ?k (length$ ?items) ?opts)))
    (bind ?k (+ ?k 1)))
  (retract ?a))
(defrule GENERIC-ENUMERATOR3::name
  ?a <- (MANIFEST::ARCHITECTURE (id enum2))
  =>
  (bind ?*arch-count* (+ ?*arch-count* 1))
  (modify ?a (id (sym-cat ff ?*arch-count*))))
